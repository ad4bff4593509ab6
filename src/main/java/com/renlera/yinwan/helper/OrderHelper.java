/*
 * Wraps the order-related remote calls. Each public method packs its arguments into a fixed array
 * of PostParameter name/value pairs and posts them through the httpClient inherited from
 * BusinessHelper to one endpoint. It then returns whatever asJSONObject makes of the reply. No
 * method keeps state between calls, and the accessToken argument, present on every method here, is
 * sent as the first pair. Any SystemException raised by the post or the conversion is passed
 * straight up to the caller. Lookups name their filters with a "query." prefix, while the create
 * calls group their fields under "order.", "companyOrder." or "repairComment.".
 */
package com.renlera.yinwan.helper;

import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;

import org.json.JSONObject;

public class OrderHelper extends BusinessHelper {

	/**
	 * Lists the caller's orders from the order/mine endpoint, filtered by states and payment, with
	 * page size and sorting given by order and desc; every value is a string sent as given.
	 */
	public JSONObject cardRecord(String accessToken, String states,
			String payment, String pagesize, String order, String desc)
			throws SystemException {
		return httpClient
				.post("http://api.shop.example/order/mine.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("query.states", states),
								new PostParameter("query.payment", payment),
								new PostParameter("query.pagesize", pagesize),
								new PostParameter("query.order", order),
								new PostParameter("query.desc", desc) })
				.asJSONObject();
	}

	//订单评论查询
	public JSONObject search(String accessToken, String state, String comment,
			String pagesize, String order, String desc) throws SystemException {
		// Posts to the order/comment endpoint; note that the single state argument goes out under
		// the plural key query.states, the same key cardRecord uses.
		return httpClient
				.post("http://api.shop.example/order/comment.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("query.states", state),
								new PostParameter("query.comment", comment),
								new PostParameter("query.pagesize", pagesize),
								new PostParameter("query.order", order),
								new PostParameter("query.desc", desc) })
				.asJSONObject();
	}

	//按评论状态查询订单
	public JSONObject OrderComments(String accessToken, String comment,
			String pagesize, String state, String order, String desc)
			throws SystemException {
		// Hits the same order/mine endpoint as cardRecord but filters on query.comment instead of
		// query.payment; the argument order also differs (comment and pagesize before state), so
		// positional callers must not swap the two methods blindly.
		return httpClient
				.post("http://api.shop.example/order/mine.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("query.comment", comment),
								new PostParameter("query.pagesize", pagesize),
								new PostParameter("query.states", state),
								new PostParameter("query.order", order),
								new PostParameter("query.desc", desc) })
				.asJSONObject();
	}
	//确认完成工单 api
	public JSONObject OrderComplete(String accessToken, String id)
					throws SystemException {
				// Marks one order complete by sending only its id with the token.
				return httpClient
						.post("http://api.shop.example/order/complete.json",
								new PostParameter[] {
										new PostParameter("accessToken", accessToken),
										new PostParameter("id", id) })
						.asJSONObject();
			}
	//退款
	public JSONObject backMoney(String accessToken, String no)
			throws SystemException {
		// Unlike the other per-order calls, which send a bare id, the refund request carries the
		// order number under query.no.
		return httpClient
				.post("http://api.shop.example/order/refund.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("query.no", no) })
				.asJSONObject();
	}
	//提醒
	public JSONObject Remind(String accessToken, String id)
		  throws SystemException {
		// Sends the order id to the remind endpoint; same shape as OrderComplete.
		return httpClient
				.post("http://api.shop.example/order/remind.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("id", id) })
				.asJSONObject();
	}
	//取消
	public JSONObject OrderCancel(String accessToken, String id, String content)
			throws SystemException {
		// Cancels an order by id; content is sent alongside it as a third pair.
		// ProductCommentsHelper.deleteorder posts to this same endpoint without it.
		return httpClient
				.post("http://api.shop.example/order/cancel.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("id", id),
								new PostParameter("content", content) })
				.asJSONObject();
	}

	/**
	 * Creates an order from cart entries: addressId and cartIds go as top-level keys, the rest
	 * under "order."; cartIds is one string, so any list of ids must already be joined into the
	 * form the server reads.
	 */
	public JSONObject saveOrder(String accessToken, String addressId,
			String delivery, String payment, String remark, String cartIds,
			String deliveryTime) throws SystemException {
		return httpClient
				.post("http://api.shop.example/order/save.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("addressId", addressId),
								new PostParameter("order.delivery", delivery),
								new PostParameter("order.payment", payment),
								new PostParameter("order.remark", remark),
								new PostParameter("cartIds", cartIds),
								new PostParameter("order.deliveryTime",
										deliveryTime) })
				.asJSONObject();
	}

	/**
	 * Creates a service order on the company-order endpoint; the service is referenced through the
	 * nested key companyOrder.companyService.id, and price and quantity travel as strings with no
	 * client-side checks.
	 */
	public JSONObject serviceOrder(String accessToken, String addressId, 
			String price,String quantity,String delivery,String payment,String companyServiceid,String deliveryTime,String remark)
			throws SystemException {
		return httpClient
				.post("http://api.shop.example/company-order/save.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("addressId", addressId),
								new PostParameter("companyOrder.price", price), 
								new PostParameter("companyOrder.quantity", quantity),
								new PostParameter("companyOrder.delivery", delivery),
								new PostParameter("companyOrder.payment", payment),
								new PostParameter("companyOrder.companyService.id", companyServiceid),
								new PostParameter("companyOrder.deliveryTime",deliveryTime),
								new PostParameter("companyOrder.remark", remark)})
				.asJSONObject();
	}
	
	/**
	 * Group-buy variant of saveOrder: instead of cartIds it sends grouponId at top level and the
	 * amount as order.quantity.
	 */
	public JSONObject saveGrouponOrder(String accessToken, String addressId,
			String delivery, String payment, String remark, String grouponId,
			String quantity) throws SystemException {
		return httpClient
				.post("http://api.shop.example/order/groupon.json",
						new PostParameter[] {
								new PostParameter("accessToken", accessToken),
								new PostParameter("addressId", addressId),
								new PostParameter("order.delivery", delivery),
								new PostParameter("order.payment", payment),
								new PostParameter("order.remark", remark),
								new PostParameter("grouponId", grouponId),
								new PostParameter("order.quantity", quantity) })
				.asJSONObject();
	}
	/**
	 * Saves a comment on a repair: speed and attitude are ints and anonymous a Boolean, each
	 * handed to the PostParameter constructor for its type, and id fills repairComment.repair.id.
	 */
	public JSONObject savecomment(String accessToken,int speed,int attitude,String content,String id,Boolean anonymous) throws SystemException {
			return httpClient.post("http://api.shop.example/repair-comment/save.json",
					new PostParameter[] { new PostParameter("accessToken", accessToken),
					 new PostParameter("repairComment.speed", speed),
					  new PostParameter("repairComment.attitude", attitude),
					  new PostParameter("repairComment.content", content),
					  new PostParameter("repairComment.repair.id", id),
					  new PostParameter("repairComment.anonymous", anonymous)
			}).asJSONObject();
	}
	
	
}
