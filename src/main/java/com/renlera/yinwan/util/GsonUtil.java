package com.renlera.yinwan.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson 转换工具
 */
public class GsonUtil {

	private static final Gson gson = new Gson();

	/**
	 * 按给定类型把 json 字符串转为对象，如 new TypeToken&lt;UserShopBean&gt;(){}.getType()
	 */
	public static Object transferByStr(String json, Type type) {
		return gson.fromJson(json, type);
	}
}
