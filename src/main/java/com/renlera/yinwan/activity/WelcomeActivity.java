/*
 * Shows the guide pages in a ViewPager: one WelcomePageFragment per layout in PAGE_LAYOUTS,
 * followed by a final WelcomeFragmentFourth page. The adapter's page count is always one more than
 * the length of the layout array. Adding a layout to the array therefore adds a page before the
 * last one with no other change.
 */
package com.renlera.yinwan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlera.yinwan.R;

/**
 * 欢迎（引导）页面：前三页为图片，第四页 WelcomeFragmentFourth 上有进入按钮。
 * 首次登录标志不在这里清除，由首页清除。
 */
public class WelcomeActivity extends FragmentActivity {

	/**
	 * Layouts of the image pages, in swipe order; each one becomes a single WelcomePageFragment.
	 */
	private static final int[] PAGE_LAYOUTS = { R.layout.wel_1, R.layout.wel_2,
			R.layout.wel_3 };

	private ViewPager vpWelcome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		vpWelcome = (ViewPager) findViewById(R.id.pager);
		vpWelcome.setAdapter(new WelcomePagerAdapter(getSupportFragmentManager()));
	}

	class WelcomePagerAdapter extends FragmentPagerAdapter {

		public WelcomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions 0 to 2 map to the three layouts. Position 3 is the only other index
			// getCount allows, and it gets the last page.
			if (position < PAGE_LAYOUTS.length) {
				return WelcomePageFragment.newInstance(PAGE_LAYOUTS[position]);
			}
			return new WelcomeFragmentFourth();
		}

		@Override
		public int getCount() {
			return PAGE_LAYOUTS.length + 1;
		}
	}

	/**
	 * 一页引导图片
	 */
	public static class WelcomePageFragment extends Fragment {

		/**
		 * The layout id travels in the arguments Bundle rather than a constructor, so the system
		 * can recreate the fragment showing the same page.
		 */
		public static WelcomePageFragment newInstance(int layout) {
			WelcomePageFragment fragment = new WelcomePageFragment();
			Bundle args = new Bundle();
			args.putInt("layout", layout);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(getArguments().getInt("layout"), container,
					false);
		}
	}
}
