package com.lordavia.ad.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Serves fragments from the list by position; count and items both read fragments, so the list
 * must be set before the pager asks for either.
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

	protected ContentTabViewPagerAdapter(){
		super(null);
	}

}
