/*
 * Pages a caller-supplied list of fragments in a ViewPager, and setFragments swaps fragments at
 * given positions, after which every page is rebuilt.
 */
package com.galbebex.mobile.teacher.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;
	private final FragmentManager mFragmentManager;

	public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.mFragmentManager = fm;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	// 始终返回 POSITION_NONE，刷新时重建所有页面
	@Override
	public int getItemPosition(Object object) {
		// Makes notifyDataSetChanged drop and re-create every page instead of keeping the existing
		// ones.
		return FragmentPagerAdapter.POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * Each map needs an Integer position inside the list and a fragment, plus an optional mobile
	 * string that is added to the fragment's arguments. Old fragments are removed from the manager
	 * and the commit runs at once, before notifyDataSetChanged, so the rebuilt pages come from
	 * getItem rather than from instances the manager still holds.
	 */
	public void setFragments(List<Map> list) {
		if (fragments != null) {
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			for (Map map : list) {
				int position = (Integer) map.get("position");
				Fragment fragment = (Fragment) map.get("fragment");
				String mobile = (String) map.get("mobile");
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				if (!StringUtils.isEmpty(mobile)) {
					bundle.putString("mobile", mobile);
				}
				fragment.setArguments(bundle);
				ft.remove(fragments.get(position));
				fragments.remove(position);
				fragments.add(position, fragment);
			}
			ft.commitAllowingStateLoss();
			mFragmentManager.executePendingTransactions();
			notifyDataSetChanged();
		}
	}

}
