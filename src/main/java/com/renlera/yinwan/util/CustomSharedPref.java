/*
 * Stores any Serializable value under a key as Java-serialized bytes encoded as Base64 text in the
 * private preference file, and getData reverses this. A null value removes the key. Failures are
 * logged and swallowed: a failed write keeps the previous value, and a failed read returns the
 * default.
 */
package com.renlera.yinwan.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.codec.binary.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把对象（列表）序列化后以 Base64 存入 SharedPreferences "base64"，读取时反序列化。
 * 元素类型必须实现 Serializable。
 */
public class CustomSharedPref {

	/** NeighbourAddTypeActivity 直接按同一格式读取这个文件 */
	private static final String PREF_NAME = "base64";

	/**
	 * 保存数据：对象序列化后 Base64 编码存入 key
	 */
	public static void setData(Context context, String key, Object value) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		if (value == null) {
			// commit writes synchronously, so the removal is on disk before the method returns.
			sp.edit().remove(key).commit();
			return;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(value);
			// Closing before toByteArray flushes the object stream's buffered data into baos.
			oos.close();
			String base64 = new String(Base64.encodeBase64(baos.toByteArray()));
			sp.edit().putString(key, base64).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取数据：没有保存过或读取失败时返回 defaultValue
	 */
	public static Object getData(Context context, String key, Object defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		String base64 = sp.getString(key, "");
		// A missing key and a stored empty string both give defaultValue.
		if (base64.length() == 0) {
			return defaultValue;
		}
		try {
			byte[] bytes = Base64.decodeBase64(base64.getBytes());
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			Object obj = ois.readObject();
			ois.close();
			// The caller must cast the result; if the stored class can no longer be deserialized,
			// readObject throws and defaultValue is returned.
			return obj == null ? defaultValue : obj;
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}
}
