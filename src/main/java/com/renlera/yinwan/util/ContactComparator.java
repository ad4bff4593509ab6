/*
 * Orders contacts by their sortLetters, delegating the comparison to
 * PinyinComparator.compareLetters.
 */
package com.renlera.yinwan.util;

import java.util.Comparator;

/**
 * 联系人按首字母排序："@" 在最前，"#" 在最后，其余按字母顺序
 */
public class ContactComparator implements Comparator<ContactModel> {

	@Override
	public int compare(ContactModel o1, ContactModel o2) {
		return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}
}
