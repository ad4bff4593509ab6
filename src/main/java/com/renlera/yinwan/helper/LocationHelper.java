/*
 * Location lookups: a search by city, name and coordinates, the caller's own locations by access
 * token, and a single location by id. Each call posts through the inherited httpClient to a path
 * under BASE_URL and returns the parsed JSONObject.
 */
package com.renlera.yinwan.helper;

import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;

import org.json.JSONObject;

public class LocationHelper extends BusinessHelper {
	// 服务站搜索列表
	public JSONObject search(String city, String name, String lat, String lng)
			throws SystemException {
		// city is sent without the query. prefix the other filters use; lat and lng are strings
		// posted exactly as passed.
		return httpClient.post(
				BASE_URL + "location/search.json",
				new PostParameter[] { new PostParameter("city", city),
						new PostParameter("query.name", name),
						new PostParameter("query.lat", lat),
						new PostParameter("query.lng", lng) }).asJSONObject();
	}

	// 我的服务站
	public JSONObject mysearch(String accessToken) throws SystemException {
		return httpClient.post(
				BASE_URL + "user-location/mine.json",
				new PostParameter[] { new PostParameter("accessToken",
						accessToken) }).asJSONObject();
	}

	// 服务站状态接口
	public JSONObject LocationPhone(String id) throws SystemException {
		return httpClient.post(BASE_URL + "location/view.json",
				new PostParameter[] { new PostParameter("id", id) })
				.asJSONObject();
	}

}
