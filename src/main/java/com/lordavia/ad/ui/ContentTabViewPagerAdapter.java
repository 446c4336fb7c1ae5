/*
 * Serves a FragmentPagerAdapter its pages from a fragment list given at construction, so the page
 * count and order follow that list.
 */
package com.lordavia.ad.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Serves fragments from the list it is built with, by position.
 */
public class ContentTabViewPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	@Override
	public int getCount() {
		return fragments.size();
	}

	@NonNull
	@Override
	public Fragment getItem(int i) {
		return fragments.get(i);
	}

	/**
	 * The list is stored as given rather than copied, and a null list would fail in getCount.
	 */
	protected ContentTabViewPagerAdapter(FragmentManager fm, List<Fragment> fragments){
		super(fm);
		this.fragments = fragments;
	}

}
