/*
 * Carries no fields of its own; it only hosts constractList, which turns a groups JSON array into
 * GroupInf objects rather than Group objects, one per element and in array order.
 */
package com.renlera.yinwan.bean;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.internet.SystemException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 群组列表：服务器返回的 groups 数组，每一项解析为 GroupInf
 */
public class Group implements Serializable {

	private static final long serialVersionUID = 1L;

	public Group() {
	}

	public static List<GroupInf> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<GroupInf> list = new ArrayList<GroupInf>();
			for (int i = 0; i < jsonArray.length(); i++) {
				GroupInf bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), GroupInf.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			// Only org.json's JSONException is wrapped here, keeping its message but not its
			// cause.
			throw new SystemException(je.getMessage());
		}
	}

}
