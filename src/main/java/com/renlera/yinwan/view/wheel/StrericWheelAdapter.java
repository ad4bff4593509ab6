/*
 * A wheel adapter over a fixed string array: its length, each entry by index, and the longest
 * entry's length.
 */
package com.renlera.yinwan.view.wheel;

/**
 * 字符串数组做数据的滚轮适配器
 */
public class StrericWheelAdapter implements WheelAdapter {

	private String[] strContents;

	public StrericWheelAdapter(String[] strContents) {
		this.strContents = strContents;
	}

	@Override
	public int getItemsCount() {
		return strContents.length;
	}

	@Override
	public String getItem(int index) {
		// An index out of range gives null instead of throwing.
		if (index >= 0 && index < getItemsCount()) {
			return strContents[index];
		}
		return null;
	}

	/**
	 * 最长一项的字数
	 */
	@Override
	public int getMaximumLength() {
		int max = 0;
		for (String s : strContents) {
			// Null entries are skipped.
			if (s != null && s.length() > max) {
				max = s.length();
			}
		}
		return max;
	}
}
