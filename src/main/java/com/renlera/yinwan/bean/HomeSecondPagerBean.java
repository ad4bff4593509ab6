/*
 * Pairs the pager's function entries with its category list; both are plain references passed
 * through the setters and getters and stay null until set.
 */
package com.renlera.yinwan.bean;

import java.util.List;

public class HomeSecondPagerBean {

	List<FirstHomeFunctionBean> homes;

	List<SecondPager_categoryBean> categories;

	public List<FirstHomeFunctionBean> getHomes() {
		return homes;
	}

	public void setHomes(List<FirstHomeFunctionBean> homes) {
		this.homes = homes;
	}

	public List<SecondPager_categoryBean> getCategories() {
		return categories;
	}

	public void setCategories(List<SecondPager_categoryBean> categories) {
		this.categories = categories;
	}

	

}
