/*
 * Calls for city, province and topic lists, each posting named parameters with the inherited
 * httpClient to a fixed path under BASE_URL and returning the parsed JSONObject. location instead
 * posts coordinates to the Google geocoding endpoint, so its reply follows that service's format
 * rather than the backend's.
 */
package com.renlera.yinwan.helper;

import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;

import org.json.JSONObject;

public class CityHelper extends BusinessHelper {
	// 热门城市
	public JSONObject hotcity(String order, String desc) throws SystemException {
		return httpClient.post(
				BASE_URL + "city/hot.json",
				new PostParameter[] { new PostParameter("query.order", order),
						new PostParameter("query.desc", desc) }).asJSONObject();
	}

	// 所有城市(城市搜索)
	public JSONObject cityAll(String name) throws SystemException {
		// cityAll and citylist share city/list.json and differ only in filtering by query.name or
		// by query.provinceId.
		return httpClient.post(
				BASE_URL + "city/list.json",
				new PostParameter[] { new PostParameter("query.name", name) })
				.asJSONObject();
	}

	// 获得省列表
	public JSONObject provinceList() throws SystemException {
		// An empty array sends no parameters.
		return httpClient.post(BASE_URL + "province/list.json",
				new PostParameter[0]).asJSONObject();
	}

	// 获得市列表
	public JSONObject citylist(String provinceId) throws SystemException {
		return httpClient.post(BASE_URL + "city/list.json",
				new PostParameter[] { new PostParameter("query.provinceId",
						provinceId) }).asJSONObject();
	}

	// 提交新小区
	public JSONObject newxiaoqu(String type, String content)
			throws SystemException {
		// newxiaoqu and mainnum send the same topic.type and topic.content fields, to
		// topic/save.json and topic/search.json respectively.
		return httpClient.post(
				BASE_URL + "topic/save.json",
				new PostParameter[] { new PostParameter("topic.type", type),
						new PostParameter("topic.content", content) })
				.asJSONObject();
	}

	// 热门小区列表
	public JSONObject mainnum(String type, String content)
			throws SystemException {
		return httpClient.post(
				BASE_URL + "topic/search.json",
				new PostParameter[] { new PostParameter("topic.type", type),
						new PostParameter("topic.content", content) })
				.asJSONObject();
	}

	// 定位
	public JSONObject location(Double lat, Double lng, String sensor,
			String utf8, String cn) throws SystemException {
		// latlng is built by string concatenation, so 31.2 and 121.5 give "31.2,121.5"; a null
		// Double prints as "null" instead of throwing.
		return httpClient.post(
				"https://maps.googleapis.com/maps/api/geocode/json",
				new PostParameter[] {
						new PostParameter("latlng", lat + "," + lng),
						new PostParameter("sensor", sensor),
						new PostParameter("oe", utf8),
						new PostParameter("language", cn) }).asJSONObject();
	}

}
