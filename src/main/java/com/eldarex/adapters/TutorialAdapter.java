/*
 * Supplies a fragment pager with the given image fragments: page n returns the list's n-th
 * fragment, and the page count is the list's size.
 */
package com.eldarex.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.eldarex.fragments.ImageFragment;

import java.util.List;

/**
 * Pages of the tutorial, one image fragment per page, in list order.
 */
public class TutorialAdapter extends FragmentPagerAdapter {

	/**
	 * Held by reference, not copied, so later changes to the caller's list change the pages.
	 */
	private List<ImageFragment> fragments;

	public TutorialAdapter(FragmentManager fm, List<ImageFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside 0 to size minus one throws from List.get.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
