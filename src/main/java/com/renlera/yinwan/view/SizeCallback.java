package com.renlera.yinwan.view;

/**
 * 搜索结果条数回调
 */
public interface SizeCallback {

	/**
	 * @param Size
	 *            条数
	 * @param Type
	 *            哪一类结果（商品或店铺）
	 */
	void SizeCallBackAction(int Size, int Type);
}
