/*
 * Requests category data from the server through the call method inherited from BusinessHelper.
 * list packs its three arguments as query.level, query.parentId and query.version parameters. It
 * passes them with the path category/list to call and returns the resulting JSONObject.
 */
package com.renlera.yinwan.helper;

import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类
 */
public class FenLeiHelper extends BusinessHelper {

	/**
	 * 分类列表：某一级、某个父分类下的分类，version 为本地已有的分类版本
	 */
	public JSONObject list(int level, int parentId, String version) throws SystemException {
		List<PostParameter> parameters = new ArrayList<PostParameter>();
		parameters.add(new PostParameter("query.level", level));
		parameters.add(new PostParameter("query.parentId", parentId));
		parameters.add(new PostParameter("query.version", version));
		// Any SystemException thrown by call reaches the caller unchanged.
		return call("category/list", parameters);
	}
}
