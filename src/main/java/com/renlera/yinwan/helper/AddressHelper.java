/*
 * Wraps the address, building and house endpoints as one-call methods. Each builds a PostParameter
 * array from its arguments, posts it with the inherited httpClient to BASE_URL plus a fixed path,
 * and returns the reply parsed as a JSONObject, declaring SystemException on failure. No state is
 * kept between calls, so the caller passes the token and ids into each one.
 */
package com.renlera.yinwan.helper;

import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;

import org.json.JSONObject;

public class AddressHelper extends BusinessHelper {
	// 所有地址（验证过的）
	public JSONObject addressverifylist(String accessToken, String locationId,
			boolean verify) throws SystemException {
		// Sends query.verify as the boolean value, and accessToken selects whose addresses are
		// listed.
		return httpClient.post(
				BASE_URL + "address/mine.json",
				new PostParameter[] { new PostParameter("accessToken",
						accessToken),
						new PostParameter("query.locationId", locationId),
						new PostParameter("query.verify", verify) })
				.asJSONObject();
	}

	// 楼宇
	public JSONObject buildinglist(String locationId, int childSize)
			throws SystemException {
		// childSize is sent as an int parameter next to the location id.
		return httpClient.post(
				BASE_URL + "building/list.json",
				new PostParameter[] {
						new PostParameter("query.locationId", locationId),
						new PostParameter("query.childSize", childSize) })
				.asJSONObject();
	}

	// 房间
	public JSONObject houselist(String buildingId) throws SystemException {
		return httpClient.post(
				BASE_URL + "house/list.json",
				new PostParameter[] { new PostParameter("query.buildingId",
						buildingId) }).asJSONObject();
	}

	// 增加新地址
	public JSONObject addresshouse(String accessToken, String id, String addr,
			String locationid, String houseid) throws SystemException {
		// Sends both an id and the address fields; the nested names address.location.id and
		// address.house.id tie the address to a location and a house.
		return httpClient.post(
				BASE_URL + "address/house.json",
				new PostParameter[] {
						new PostParameter("accessToken", accessToken),
						new PostParameter("id", id),
						new PostParameter("address.addr", addr),
						new PostParameter("address.location.id", locationid),
						new PostParameter("address.house.id", houseid) })
				.asJSONObject();
	}

	// 删除地址
	public JSONObject deleteaddress(String accessToken, String id)
			throws SystemException {
		return httpClient.post(
				BASE_URL + "address/delete.json",
				new PostParameter[] {
						new PostParameter("accessToken", accessToken),
						new PostParameter("id", id) }).asJSONObject();
	}

	// 查看用户地址
	public JSONObject Viewaddress(String id) throws SystemException {
		return httpClient
				.post(BASE_URL + "address/view.json",
						new PostParameter[] { new PostParameter("id", id) })
				.asJSONObject();
	}
	

	/**
	 * Same single-id shape as Viewaddress, but against house/view.json.
	 */
	public JSONObject HouseView(String id) throws SystemException {
		return httpClient
				.post(BASE_URL + "house/view.json",
						new PostParameter[] { new PostParameter("id", id) })
				.asJSONObject();
	}
}
