/*
 * Wraps shop lookups, shop-scoped group-buy and promotion lists, favourites and per-shop cart
 * removal. Each method posts a fixed PostParameter array through the inherited httpClient and
 * returns the reply as a JSONObject. The shop-scoped lists page through shopQuery.begin, while
 * search pages through query.begin.
 */
package com.renlera.yinwan.helper;

import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;

import org.json.JSONObject;

public class ShopHelper extends BusinessHelper {

	/**
	 * Searches shops near a point; lat and lng are sent as the strings given, and begin is the
	 * paging offset.
	 */
	public JSONObject search(String locationId, String lat, String lng,
			int begin) throws SystemException {
		return httpClient
				.post("http://api.shop.example/shop/search.json", new PostParameter[] {
						new PostParameter("query.locationId", locationId),
						new PostParameter("query.lat", lat),
						new PostParameter("query.lng", lng),
						new PostParameter("query.begin", begin) })
				.asJSONObject();
	}

	/**
	 * Reuses the product-comment search endpoint but scopes it with query.shopId instead of a
	 * product id.
	 */
	public JSONObject comment(String shopId, int pagesize, String order,
			String desc) throws SystemException {
		return httpClient
				.post("http://api.shop.example/product-comment/search.json",
						new PostParameter[] {
								new PostParameter("query.shopId", shopId),
								new PostParameter("query.pagesize", pagesize),
								new PostParameter("query.order", order),
								new PostParameter("query.desc", desc) })
				.asJSONObject();
	}

	// 本店团购信息

	public JSONObject grouponList(String locationName, String enabled, int begin)
			throws SystemException {
		// The offset goes under shopQuery.begin rather than query.begin, while the enabled filter
		// stays under query.enabled.
		return httpClient
				.post("http://api.shop.example/groupon/shop.json",
						new PostParameter[] {
								new PostParameter("locationName", locationName),
								new PostParameter("query.enabled", enabled),
								new PostParameter("shopQuery.begin", begin) })
				.asJSONObject();
	}

	// 本店促销信息
	public JSONObject promotionList(String locationName, String enabled,
			int begin) throws SystemException {
		// Same parameter layout as grouponList, posted to the promotion endpoint.
		return httpClient
				.post("http://api.shop.example/promotion/shop.json",
						new PostParameter[] {
								new PostParameter("locationName", locationName),
								new PostParameter("query.enabled", enabled),
								new PostParameter("shopQuery.begin", begin) })
				.asJSONObject();
	}

	// 搜索商家
	public JSONObject VipShop(String vip, String order, String desc,
			String lat, String lng, String locationId) throws SystemException {
		// Posts to the same endpoint as search but filters by vip and sort order, with no paging
		// offset.
		return httpClient
				.post("http://api.shop.example/shop/search.json", new PostParameter[] {
						new PostParameter("query.vip", vip),
						new PostParameter("query.order", order),
						new PostParameter("query.desc", desc),
						new PostParameter("query.lat", lat),
						new PostParameter("query.lng", lng),
						new PostParameter("query.locationId", locationId) })
				.asJSONObject();
	}

	/**
	 * Adds a product to the caller's favourites; the location id is nested as
	 * favorite.location.id.
	 */
	public JSONObject addProduct(String accessToken, String id, String locationid)
			throws SystemException {
		return httpClient
				.post("http://api.shop.example/favorite/product.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("id", id),
								new PostParameter("favorite.location.id", locationid) })
				.asJSONObject();
	}
	/**
	 * Same shape as addProduct, posted to the shop favourites endpoint.
	 */
	public JSONObject addShop(String accessToken, String id, String locationid)
			throws SystemException {
		return httpClient
				.post("http://api.shop.example/favorite/shop.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("id", id),
								new PostParameter("favorite.location.id", locationid) })
				.asJSONObject();
	}


	/**
	 * Removes a favourite by id; one endpoint serves both favourited products and shops.
	 */
	public JSONObject deleteCollect(String accessToken, String id)
			throws SystemException {
		return httpClient
				.post("http://api.shop.example/favorite/delete.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("id", id) })
				.asJSONObject();
	}

	/**
	 * Deletes all of the caller's cart entries for one shop in a single request, rather than one
	 * deleteCartProduct call per entry.
	 */
	public JSONObject delcartbyShop(String accessToken,String shopId) throws SystemException {
		return httpClient
				.post("http://api.shop.example/cart/shopDelete.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("query.shopId", shopId) })
				.asJSONObject();
	}
}
