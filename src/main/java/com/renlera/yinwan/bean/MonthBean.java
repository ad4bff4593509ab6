/*
 * Holds a month label, a single StatementBean and a list of statements. It builds lists of itself
 * from an org.json array by turning each element back into text and parsing that text with
 * fastjson.
 */
package com.renlera.yinwan.bean;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.internet.SystemException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MonthBean implements Serializable{

	private static final long serialVersionUID = 1L;
	String month;

	StatementBean statementBean;

	private List<StatementBean> statements;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public StatementBean getStatementBean() {
		return statementBean;
	}

	public void setStatementBean(StatementBean statementBean) {
		this.statementBean = statementBean;
	}

	public List<StatementBean> getStatements() {
		return statements;
	}

	public void setStatements(List<StatementBean> statements) {
		this.statements = statements;
	}

	/**
	 * Walks the array by index, so the result keeps element order, and an empty array yields an
	 * empty list. A non-object element raises JSONException, which is rethrown as SystemException
	 * carrying only its message.
	 */
	public static List<MonthBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<MonthBean> list = new ArrayList<MonthBean>();
			for (int i = 0; i < jsonArray.length(); i++) {

				MonthBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), MonthBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
