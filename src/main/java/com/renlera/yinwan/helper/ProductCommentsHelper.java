/*
 * Posts comment- and item-related requests, plus one generic call that builds its endpoint path
 * from a model and method name. Each method posts through the inherited httpClient and returns the
 * reply as a JSONObject.
 */
package com.renlera.yinwan.helper;

import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;

import java.util.List;

import org.json.JSONObject;

public class ProductCommentsHelper extends BusinessHelper {

	public JSONObject productcomment2(String accessToken)
			throws SystemException {
		return httpClient
				.post("http://api.shop.example/product-comment/search.json",
						new PostParameter[] { new PostParameter("accessToken",
								accessToken)
						})
				.asJSONObject();
	}
	/**
	 * The path is model + "/" + method + ".json", so model "order" and method "cancel" reach
	 * order/cancel.json; the list is copied into an array of its own size, and a null list throws
	 * NullPointerException before any request.
	 */
	public JSONObject call(String model, String method,
			List<PostParameter> parameters) throws SystemException {

		return httpClient.post(
				"http://api.shop.example/" + model + "/" + method + ".json",
				parameters.toArray(new PostParameter[parameters.size()]))
				.asJSONObject();
	}

	/**
	 * Sends comment as a Boolean to filter the caller's items.
	 */
	public JSONObject item(String accessToken, Boolean comment)
			throws SystemException {
		return httpClient
				.post("http://api.shop.example/item/mine.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("query.comment", comment) })
				.asJSONObject();
	}

	public JSONObject item(int begin) {
		return null;
	}
/**
 * Posts to the same cancel endpoint as OrderHelper.OrderCancel but sends only the token and id.
 */
public JSONObject deleteorder(String accessToken,String id)throws SystemException{
	return httpClient
			.post("http://api.shop.example/order/cancel.json",
					new PostParameter[] {
							new PostParameter("accessToken", accessToken),
							new PostParameter("id",id) })
			.asJSONObject();
}
}
