/*
 * Feeds a fixed list of fragments to a ViewPager: the page count is the list size and each
 * position returns the fragment at that index, so the caller's list order is the page order.
 */
package eu.zentetix.pills.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The dashboard's pages: one FragmentPlan per user with coming doses.
 */
public class DashboardPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public DashboardPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
