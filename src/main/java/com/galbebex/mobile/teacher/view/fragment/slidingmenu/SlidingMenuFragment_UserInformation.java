/*
 * Supplies the sliding menu's user information screen: onCreateViewImpl inflates
 * fragment_slidingmenu_userinformation without attaching it to container, and the init and
 * operation hooks are left empty.
 */
package com.galbebex.mobile.teacher.view.fragment.slidingmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseFragment;

public class SlidingMenuFragment_UserInformation extends BaseFragment {

    @Override
    public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_slidingmenu_userinformation, container, false);
        // ViewUtils.inject binds this fragment's annotated members to views in the inflated
        // layout, so it runs only after inflate.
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
