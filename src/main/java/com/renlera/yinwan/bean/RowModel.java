/*
 * Turns a float rating into a review label, overwriting the label passed to the constructor.
 */
package com.renlera.yinwan.bean;

public class RowModel {
	String label;
	float rating = 2.0F;

	RowModel(String label) {
		this.label = label;
	}

	/**
	 * A rating under 3 gives 差评, exactly 3 gives 中评 and above 3 gives 好评; the default 2.0 gives
	 * 差评.
	 */
	public String toString() {
		if (rating < 3) {
			label = "差评";
		}
		if (rating == 3) {
			label = "中评";
		}
		if (rating > 3) {
			label = "好评";
		}
		return label;
	}
}
