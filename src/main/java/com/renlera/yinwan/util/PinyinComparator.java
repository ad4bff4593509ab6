/*
 * Orders CityBean entries by sort letter in three bands: "@" first, ordinary letters next, "#" and
 * null last. String.compareTo orders each band, so {"B","#","@","A"} sorts to "@","A","B","#".
 */
package com.renlera.yinwan.util;

import com.renlera.yinwan.bean.CityBean;

import java.util.Comparator;

/**
 * 城市按首字母排序："@" 在最前，"#" 在最后，其余按字母顺序
 */
public class PinyinComparator implements Comparator<CityBean> {

	@Override
	public int compare(CityBean o1, CityBean o2) {
		return compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}

	static int compareLetters(String s1, String s2) {
		int r1 = rank(s1);
		int r2 = rank(s2);
		if (r1 != r2) {
			return r1 < r2 ? -1 : 1;
		}
		// Both sides share rank 2 here, e.g. null against "#", and count as equal.
		if (s1 == null || s2 == null) {
			return 0;
		}
		return s1.compareTo(s2);
	}

	private static int rank(String s) {
		if ("@".equals(s)) {
			return 0;
		}
		if (s == null || "#".equals(s)) {
			return 2;
		}
		return 1;
	}
}
