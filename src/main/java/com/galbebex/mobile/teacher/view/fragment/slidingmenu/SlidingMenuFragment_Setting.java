/*
 * Supplies the sliding menu's settings screen: onCreateViewImpl inflates
 * fragment_slidingmenu_setting without attaching it to container, and the init and operation hooks
 * do nothing.
 */
package com.galbebex.mobile.teacher.view.fragment.slidingmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseFragment;

public class SlidingMenuFragment_Setting extends BaseFragment {

    @Override
    public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_slidingmenu_setting, container, false);
        // Injection searches this inflated view, so it must come after inflate and before the view
        // is returned.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void init() {
    }

    @Override
    public void operation() {
    }
}
