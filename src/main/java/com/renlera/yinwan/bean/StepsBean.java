/*
 * Represents one order-progress step, with state, content and time as strings, and turns a server
 * JSON array into a list of steps. Each array element is converted back to text and parsed by
 * fastjson into a new bean. The list follows array order, with no sorting by time.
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
 * 订单进度
 */
public class StepsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String state;
	private String content;
	private String addTime;

	public StepsBean() {
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	/**
	 * An empty array returns an empty list. If any element is not a JSON object, the JSONException
	 * is wrapped in a SystemException with the same message and the list built so far is
	 * discarded.
	 */
	public static List<StepsBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<StepsBean> list = new ArrayList<StepsBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				StepsBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), StepsBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
