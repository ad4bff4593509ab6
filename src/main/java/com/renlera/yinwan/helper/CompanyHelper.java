/*
 * Calls for upload credentials, company services, orders, recharges, payments, repairs and post
 * rankings. Each method is one round trip: it builds a PostParameter array from its arguments,
 * posts it with the inherited httpClient to a fixed path under BASE_URL, and returns the reply
 * parsed as a JSONObject, declaring SystemException on failure. Related calls such as
 * companyorderview, companyorderStep and complete share no client-side state. The caller carries
 * the access token and order ids from one call to the next. Numeric fields are mostly strings
 * passed through as given, so formatting is the caller's concern.
 */
package com.renlera.yinwan.helper;

import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;

import org.json.JSONObject;

public class CompanyHelper extends BusinessHelper {

	// qiniu上传凭证
	public JSONObject qiniuToken() throws SystemException {
		// Sends no parameters; the upload token and the key are fetched by separate calls,
		// qiniuToken and qiniuKey.
		return httpClient.post(BASE_URL + "qiniu/uptoken.json",
				new PostParameter[0]).asJSONObject();
	}

	// qiniu key
	public JSONObject qiniuKey() throws SystemException {
		return httpClient.post(BASE_URL + "qiniu/key.json",
				new PostParameter[0]).asJSONObject();
	}

	// 公司信息 （查看公司接口）
	public JSONObject view(String companyId) throws SystemException {
		return httpClient
				.post(BASE_URL + "company/view.json",
						new PostParameter[] { new PostParameter("id",
								companyId) }).asJSONObject();
	}

	// 立即充值
	public JSONObject rechargeSave(String accessToken, String price)
			throws SystemException {
		// price is sent as a string, so its format is whatever the caller supplies.
		return httpClient.post(
				BASE_URL + "recharge/save.json",
				new PostParameter[] {
						new PostParameter("accessToken", accessToken),
						new PostParameter("recharge.price", price) })
				.asJSONObject();
	}

	// 充值账号支付
	public JSONObject rechargeBack(String accessToken, String key, String no)
			throws SystemException {
		// rechargeBack, payBack and payBackOrder send the same three fields, accessToken, key and
		// query.no, and differ only in path: recharge/pay, order/pay and groupon-order/pay.
		return httpClient.post(
				BASE_URL + "recharge/pay.json",
				new PostParameter[] {
						new PostParameter("accessToken", accessToken),
						new PostParameter("key", key),
						new PostParameter("query.no", no) }).asJSONObject();
	}

	// 订单付款
	public JSONObject payBack(String accessToken, String key, String no)
			throws SystemException {
		return httpClient.post(
				BASE_URL + "order/pay.json",
				new PostParameter[] {
						new PostParameter("accessToken", accessToken),
						new PostParameter("key", key),
						new PostParameter("query.no", no) }).asJSONObject();
	}

	// 团购订单付款
	public JSONObject payBackOrder(String accessToken, String key, String no)
			throws SystemException {
		return httpClient.post(
				BASE_URL + "groupon-order/pay.json",
				new PostParameter[] {
						new PostParameter("accessToken", accessToken),
						new PostParameter("key", key),
						new PostParameter("query.no", no) }).asJSONObject();
	}

	// 查看服务
	public JSONObject ServiceView(String id) throws SystemException {
		return httpClient
				.post(BASE_URL + "company-service/view.json",
						new PostParameter[] { new PostParameter("id", id) })
				.asJSONObject();
	}

	// 下单
	public JSONObject companyOrderSave(String addressId, String accessToken,
			String price, String quantity, String delivery, String payment,
			String companyServiceid, String deliveryTime, String remark)
			throws SystemException {
		// addressId and accessToken are top-level fields and the rest sit under companyOrder.,
		// with the service nested as companyOrder.companyService.id; every value is a string
		// passed as given.
		return httpClient
				.post(BASE_URL + "company-order/save.json",
						new PostParameter[] {
								new PostParameter("addressId", addressId),
								new PostParameter("accessToken", accessToken),
								new PostParameter("companyOrder.price", price),
								new PostParameter("companyOrder.quantity",
										quantity),
								new PostParameter("companyOrder.delivery",
										delivery),
								new PostParameter("companyOrder.payment",
										payment),
								new PostParameter(
										"companyOrder.companyService.id",
										companyServiceid),
								new PostParameter("companyOrder.deliveryTime",
										deliveryTime),

								new PostParameter("companyOrder.remark", remark) })
				.asJSONObject();
	}

	// 服务站列表
	public JSONObject locationList(String companyId, int pagesize)
			throws SystemException {
		return httpClient.post(
				BASE_URL + "location/search.json",
				new PostParameter[] {
						new PostParameter("query.companyId", companyId),
						new PostParameter("query.pagesize", pagesize) })
				.asJSONObject();
	}

	// 报修列表
	public JSONObject repairList(String accessToken, int begin, String order,
			boolean desc) throws SystemException {
		// begin goes as an int and desc as a boolean here, while locationPost and companyorder
		// send desc as a string; each is posted as given.
		return httpClient.post(
				BASE_URL + "repair/mine.json",
				new PostParameter[] {
						new PostParameter("accessToken", accessToken),
						new PostParameter("query.begin", begin),
						new PostParameter("query.order", order),
						new PostParameter("query.desc", desc) }).asJSONObject();
	}

	// 榜单
	public JSONObject locationPost(String locationId, String enabled,
			int begin, String order, String desc) throws SystemException {
		// query.enabled and query.desc are strings, sent unchanged with the int begin.
		return httpClient.post(
				BASE_URL + "post/search.json",
				new PostParameter[] {
						new PostParameter("query.locationId", locationId),
						new PostParameter("query.enabled", enabled),
						new PostParameter("query.begin", begin),
						new PostParameter("query.order", order),
						new PostParameter("query.desc", desc) }).asJSONObject();
	}

	// 发布报修
	public JSONObject repair(String accessToken, String type, String content,
			String linkman, String phone, String address, String locationId,
			String companyId, String img) throws SystemException {
		// All nine repair fields are posted as given, with location and company nested as
		// repair.location.id and repair.company.id.
		return httpClient.post(
				BASE_URL + "repair/save.json",
				new PostParameter[] {
						new PostParameter("accessToken", accessToken),
						new PostParameter("repair.type", type),
						new PostParameter("repair.content", content),
						new PostParameter("repair.linkman", linkman),
						new PostParameter("repair.phone", phone),
						new PostParameter("repair.address", address),
						new PostParameter("repair.location.id", locationId),
						new PostParameter("repair.company.id", companyId),
						new PostParameter("repair.img", img) }).asJSONObject();
	}

	// 报修评价
	public JSONObject repairupdate(String id, String comment)
			throws SystemException {
		// Sends no accessToken, only the repair id and the comment.
		return httpClient.post(
				BASE_URL + "repair/update.json",
				new PostParameter[] { new PostParameter("id", id),
						new PostParameter("repair.comment", comment) })
				.asJSONObject();
	}

	// 物业缴费
	public JSONObject payment(String accessToken, String price, String content,
			String locationId, String companyId, String type, String name,
			String addr) throws SystemException {
		// The addr argument is sent under payment.houseNumber, not under an addr field.
		return httpClient.post(
				BASE_URL + "payment/save.json",
				new PostParameter[] {
						new PostParameter("accessToken", accessToken),
						new PostParameter("payment.price", price),
						new PostParameter("payment.content", content),
						new PostParameter("payment.location.id", locationId),
						new PostParameter("payment.company.id", companyId),
						new PostParameter("payment.type", type),
						new PostParameter("payment.name", name),
						new PostParameter("payment.houseNumber", addr) })
				.asJSONObject();
	}

	// 物业缴费列表
	public JSONObject paymentList(String accessToken, int begin)
			throws SystemException {
		// begin is the only query field sent with the token.
		return httpClient.post(
				BASE_URL + "payment/search.json",
				new PostParameter[] {
						new PostParameter("accessToken", accessToken),
						new PostParameter("query.begin", begin) })
				.asJSONObject();
	}


	// 我的订单
	public JSONObject companyorder(String accessToken,String states,int begin,String order,String desc)
			throws SystemException {
		// states is a string sent as query.states; begin, order and desc follow the same pattern
		// as the other list calls.
		return httpClient.post(BASE_URL + "company-order/mine.json",
				new PostParameter[] { 
				      new PostParameter("accessToken", accessToken),
				      new PostParameter("query.states", states),
				      new PostParameter("query.begin", begin),
				      new PostParameter("query.order", order),
				      new PostParameter("query.desc", desc) }).asJSONObject();
	}
	
	// 订单详情
	public JSONObject companyorderview(String accessToken,String id)
			throws SystemException {
		// Takes the access token and an order id.
		return httpClient.post(BASE_URL + "company-order/view.json",
				new PostParameter[] { 
				      new PostParameter("accessToken", accessToken),
				      new PostParameter("id", id) }).asJSONObject();
	}
	// 订单进度
	public JSONObject companyorderStep(String accessToken,String companyOrderId)
			throws SystemException {
		// Filters step/search.json by query.companyOrderId, an order id the caller supplies.
		return httpClient.post(BASE_URL + "step/search.json",
				new PostParameter[] { 
				      new PostParameter("accessToken", accessToken),
				      new PostParameter("query.companyOrderId", companyOrderId) }).asJSONObject();
	}
	
	// 确认订单完成
	public JSONObject complete(String accessToken,String id)
			throws SystemException {
		// Takes the same token and id pair as companyorderview, posted to
		// company-order/complete.json.
		return httpClient.post(BASE_URL + "company-order/complete.json",
				new PostParameter[] { 
				      new PostParameter("accessToken", accessToken),
				      new PostParameter("id", id) }).asJSONObject();
	}
	
}
