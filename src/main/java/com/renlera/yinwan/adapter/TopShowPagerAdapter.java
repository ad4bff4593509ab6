/*
 * Serves a fixed list of Fragments as ViewPager pages, one page per entry in list order.
 */
package com.renlera.yinwan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 一组Fragment做页面的ViewPager适配器
 */
public class TopShowPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragmentsList;

	public TopShowPagerAdapter(FragmentManager fm, List<Fragment> fragmentsList) {
		super(fm);
		this.fragmentsList = fragmentsList;
	}

	/**
	 * Returns the instance stored in the list. FragmentPagerAdapter asks for it only when the
	 * FragmentManager does not already hold that page.
	 */
	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}
}
