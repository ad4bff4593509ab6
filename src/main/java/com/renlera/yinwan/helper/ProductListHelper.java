/*
 * Wraps product, cart, group-buy and comment lookups, each as one post through the inherited
 * httpClient returning a JSONObject. shopHot, productList, hotProduct and productSearch all use
 * the product/search endpoint and differ only in which filters they send. Paging is driven either
 * by an offset in query.begin or by a size in query.pagesize. Cart calls carry the accessToken,
 * while catalog, view and comment lookups send none.
 */
package com.renlera.yinwan.helper;

import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;

import org.json.JSONObject;

public class ProductListHelper extends BusinessHelper {

	/**
	 * Lists the caller's cart entries, narrowed to one shop through query.shopId.
	 */
	public JSONObject cartList(String accessToken, String shopId)
			throws SystemException {
		return httpClient
				.post("http://api.shop.example/cart/mine.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("query.shopId", shopId) })
				.asJSONObject();
	}
	//购物车商品店铺
	public JSONObject cartshop(String accessToken) throws SystemException {
		// Returns the shops behind the caller's cart entries; the trailing comma after the only
		// element is legal Java and adds nothing to the array.
		return httpClient
				.post("http://api.shop.example/cart/shop.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken), })
				.asJSONObject();
	}

	/**
	 * Product search scoped to one shop; pagesize is an int here, whereas hotProduct takes it as a
	 * string.
	 */
	public JSONObject shopHot(String shopId, String order, String desc,
			int pagesize) throws SystemException {
		return httpClient
				.post("http://api.shop.example/product/search.json",
						new PostParameter[] {
								new PostParameter("query.shopId", shopId),
								new PostParameter("query.order", order),
								new PostParameter("query.desc", desc),
								new PostParameter("query.pagesize", pagesize) })
				.asJSONObject();
	}


	/**
	 * locationName is sent without the "query." prefix its siblings use, and begin gives the
	 * paging offset.
	 */
	public JSONObject productList(String shopId, String locationName,
			String order, String desc, String enabled, int begin)
			throws SystemException {
		return httpClient
				.post("http://api.shop.example/product/search.json",
						new PostParameter[] {
								new PostParameter("query.shopId", shopId),
								new PostParameter("locationName", locationName),
								new PostParameter("query.order", order),
								new PostParameter("query.desc", desc),
								new PostParameter("query.enabled", enabled),
								new PostParameter("query.begin", begin) })
				.asJSONObject();
	}


	/**
	 * Fetches one repair record by id with no token.
	 */
	public JSONObject serviceView(String id) throws SystemException {
		return httpClient
				.post("http://api.shop.example/repair/view.json",
						new PostParameter[] { new PostParameter("id", id) })
				.asJSONObject();
	}


	/**
	 * Fetches one group-buy entry by id with no token.
	 */
	public JSONObject TuanGouProductView(String id) throws SystemException {
		return httpClient
				.post("http://api.shop.example/groupon/view.json",
						new PostParameter[] { new PostParameter("id", id) })
				.asJSONObject();
	}
	

	/**
	 * Lists group buys filtered by shop, location id and enabled, paged through query.begin.
	 */
	public JSONObject grouponList(String shopId, String order, String desc,
			String locationId, String enabled, int begin)
			throws SystemException {
		return httpClient
				.post("http://api.shop.example/groupon/search.json",
						new PostParameter[] {
								new PostParameter("query.shopId", shopId),
								new PostParameter("query.order", order),
								new PostParameter("query.desc", desc),
								new PostParameter("query.locationId", locationId),
								new PostParameter("query.enabled", enabled),
								new PostParameter("query.begin", begin) })
				.asJSONObject();
	}

	/**
	 * Product comments for one product; grade and begin are ints, the sort fields strings.
	 */
	public JSONObject commentList(String productId, int grade, int begin,
			String order, String desc) throws SystemException {
		return httpClient
				.post("http://api.shop.example/product-comment/search.json",
						new PostParameter[] {
								new PostParameter("query.productId", productId),
								new PostParameter("query.grade", grade),
								new PostParameter("query.begin", begin),
								new PostParameter("query.order", order),
								new PostParameter("query.desc", desc) })
				.asJSONObject();
	}
	/**
	 * Lists the caller's own product comments by page size and sort order.
	 */
	public JSONObject myComment(String accessToken,String pagesize,
			String order, String desc) throws SystemException {
		return httpClient
				.post("http://api.shop.example/product-comment/mine.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("query.pagesize", pagesize),
								new PostParameter("query.order", order),
								new PostParameter("query.desc", desc)})
				.asJSONObject();
	}
	/**
	 * Sets the quantity of one cart entry: id names the entry and the new amount goes as
	 * cart.quantity.
	 */
	public JSONObject cartUpdateNum(String accessToken, String id,
			String quantity) throws SystemException {
		return httpClient
				.post("http://api.shop.example/cart/quantity.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("id", id),
								new PostParameter("cart.quantity", quantity) })
				.asJSONObject();
	}


	/**
	 * Product search with no shop filter, scoped by location id and limited by pagesize instead of
	 * an offset.
	 */
	public JSONObject hotProduct(String order, String desc, String locationid,
			String pagesize, String enabled) throws SystemException {
		return httpClient
				.post("http://api.shop.example/product/search.json",
						new PostParameter[] {
								new PostParameter("query.order", order),
								new PostParameter("query.desc", desc), 
								new PostParameter("query.locationId", locationid),
								new PostParameter("query.pagesize", pagesize),
								new PostParameter("query.enabled", enabled) }
						)
				.asJSONObject();
	}


	/**
	 * Name search within a location, paged by begin.
	 */
	public JSONObject productSearch(String name, String locationId, int begin)
			throws SystemException {
		return httpClient
				.post("http://api.shop.example/product/search.json", 
						new PostParameter[] { new PostParameter("query.name", name),
								new PostParameter("query.locationId", locationId),
								new PostParameter("query.begin", begin)})
				.asJSONObject();
	}


	/**
	 * Lists the images of one product.
	 */
	public JSONObject productImg(String productId) throws SystemException {
		return httpClient
				.post("http://api.shop.example/product-img/search.json",
						new PostParameter[] {
								new PostParameter("query.productId", productId)})
				.asJSONObject();
	}


	/**
	 * Removes a single cart entry by its id.
	 */
	public JSONObject deleteCartProduct(String accessToken,
			String id) throws SystemException {
		return httpClient
				.post("http://api.shop.example/cart/delete.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("id",id) })
				.asJSONObject();
	}

}
