/*
 * Sends a chosen payment kind to an overridable callback, and builds the query-string URLs that
 * each payment flow loads. Constructing the class with a PayItem runs the matching on... method
 * once; the base versions do nothing, so a subclass overrides only the ones it needs. The static
 * builders do not depend on that dispatch. Each starts from an endpoint prefix, adds an
 * accessToken from SharedPrefUtil where that endpoint uses one, then the order fields, and usually
 * ends with the shared from pair. Free-text fields go through encodeCH first.
 */
package com.renlera.yinwan.internet;

import android.content.Context;

import com.renlera.yinwan.util.SharedPrefUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 判断点击的跳转的支付项目类型
 */
public class SwitchPayItem {

    /**
     * When non-null, several builders below replace the caller's price with this value before
     * building the URL. Depending on the flow, they may also replace val or subtotal, or set
     * discount to 0.
     */
    private static final String TEST_PRICE = null;

    /**
     * Payment kinds the constructor can dispatch; every constant except CloudPayment has a case
     * there.
     */
    public enum PayItem { //支付子项
        ServeOrder, HomeServe, ShopOrder, GrouponOrder, PaymentOrder, MobileOrder, ChargeOrder, GasolineOrder, CloudOrder, CardOrder, CloudPayment
    }

    public SwitchPayItem(PayItem val) {
        // Switching on a null PayItem throws NullPointerException. CloudPayment matches no case,
        // so constructing with it calls no callback. An overriding callback runs before the
        // subclass's field initialisers and constructor body.
        switch (val) {
            case ServeOrder: //家政
                onServeOrder();
                break;
            case HomeServe: //生活服务，停车缴费等
                onHomeServe();
                break;
            case ShopOrder: //商城支付
                onShopOrder();
                break;
            case GrouponOrder: //团购支付
                onGrouponOrder();
                break;
            case PaymentOrder: //物业缴费
                onPaymentOrder();
                break;
            case MobileOrder: //手机充值
                onMobileOrder();
                break;
            case ChargeOrder: //话费充值
                onChargeOrder();
                break;
            case GasolineOrder: //加油卡
                onGasolineOrder();
                break;
            case CloudOrder: //云管家
                onCloudOrder();
                break;
            case CardOrder: //会员卡
                onCardOrder();
                break;
        }
    }

    //构造方法中调用的回调方法
    public void onServeOrder() {

    }

    /**
     * Like the other on... methods, this is empty here; a subclass overrides it to react to the
     * PayItem passed to the constructor.
     */
    public void onHomeServe() {

    }

    public void onShopOrder() {

    }

    public void onGrouponOrder() {

    }

    public void onPaymentOrder() {

    }

    public void onMobileOrder() {

    }

    public void onChargeOrder() {

    }

    public void onGasolineOrder() {

    }

    public void onCloudOrder() {

    }

    public void onCardOrder() {

    }


    /**
     * These prefixes end in '?', so the first parameter appended after one of them must not start
     * with '&'.
     */
    private static final String INTERFACE_GROUPON = "http://api.service.example/groupon-order/pay.jsp?"; //团购支付
    private static final String INTERFACE_PAYMENT = "http://api.service.example/paymentOrder/add?"; //物业缴费
    private static final String INTERFACE_SERVEORDER = "http://api.service.example/serve-order/save.json?"; //家政
    private static final String INTERFACE_SHOP = "http://api.service.example/shopOrder/pay.jsp?"; //商城支付
    private static final String INTERFACE_RECHARGE = "http://api.service.example/recharge/add?"; //手机充值
    private static final String INTERFACE_CARD = "http://api.service.example/card/pay.jsp?"; //会员卡
    /**
     * Most builders append this last. getCardUrl leaves it out, and getCardSuccess already has the
     * same pair in its literal.
     */
    private static final String from = "&from=android";

    /**
     * 获取加油订单地址
     * @param context
     * @param locationId
     * @param account
     * @param discount
     * @param price
     * @param val
     * @param type
     * @return
     */
    public static String getGasolineUrl(Context context, String locationId, String account, String discount, String price, String val, String type) {
        // The prefix already carries "?mold=gasolineOrder", so every later parameter, the token
        // included, starts with '&'. Example: locationId 7, account A1, discount 0, price 50, val
        // 50 give ...&locationId=7&account=A1&discount=0&price=50&val=50&type=<encoded
        // type>&from=android.
        String baseUrl = "http://api.service.example/recharge/add?mold=gasolineOrder";
        String token = "&accessToken=" + SharedPrefUtil.getToken(context);
        String locationIdTemp = "&locationId=" + locationId;
        String accountTemp = "&account=" + account;
        // The override runs before discountTemp, priceTemp and valTemp are built, so the replaced
        // values are the ones that reach the URL.
        if (TEST_PRICE != null) { //临时测试
            price = TEST_PRICE;
            val = TEST_PRICE;
            discount = "0";
        }
        String discountTemp = "&discount=" + discount;
        String priceTemp = "&price=" + price;
        String valTemp = "&val=" + val;
        // Only type is percent-encoded. locationId, account, discount, price and val are appended
        // as given, so they must already be URL-safe.
        String typeTemp = "&type=" + encodeCH(type);
        return baseUrl + token + locationIdTemp + accountTemp + discountTemp + priceTemp + valTemp + typeTemp + from;
    }

    //加油 支付成功后回调接口
    public static String getGasolineSucessUrl(Context context, String orderId) {
        // The gasoline, charge and mobile flows share this success endpoint and are told apart by
        // the id parameter name (here gasolineOrderId). The prefix ends in '?', so the token
        // carries no leading '&'.
        String baseUrl = "http://api.service.example/mobileOrder/success.jsp?";
        String token = "accessToken=" + SharedPrefUtil.getToken(context);
        String orderIdTemp = "&gasolineOrderId=" + orderId;
        return baseUrl + token + orderIdTemp + from;
    }

    /**
     * 话费支付
     * @param context
     * @param project
     * @param chargeCompanyId
     * @param cityId
     * @param locationId
     * @param account
     * @param name
     * @param discount
     * @param price
     * @param val
     * @param type
     * @return
     */
    public static String getChargeOrderUrl(Context context, String project, String chargeCompanyId, String cityId, String locationId, String account, String name, String discount, String price, String val, String type) {
        // Same shape as the gasoline builder, but under mold=chargeOrder and with project,
        // chargeCompanyId, cityId and name added. project, name and type are encoded; the rest are
        // appended raw.
        String baseUrl = "http://api.service.example/recharge/add?mold=chargeOrder";
        String token = "&accessToken=" + SharedPrefUtil.getToken(context);
        String projectTemp = "&project=" + encodeCH(project);
        String chargeCompanyIdTemp = "&chargeCompanyId=" + chargeCompanyId;
        String cityIdTemp = "&cityId=" + cityId;
        String locationIdTemp = "&locationId=" + locationId;
        String accountTemp = "&account=" + account;
        String nameTemp = "&name=" + encodeCH(name);
        String discountTemp = "&discount=" + discount;
        // Only price is overridden here; discount and val keep the caller's values.
        if (TEST_PRICE != null) { //临时测试
            price = TEST_PRICE;
        }
        String priceTemp = "&price=" + price;
        String valTemp = "&val=" + val;
        String typeTemp = "&type=" + encodeCH(type);
        return baseUrl + token + projectTemp + chargeCompanyIdTemp + cityIdTemp + locationIdTemp + accountTemp + nameTemp + discountTemp + priceTemp + valTemp + typeTemp + from;
    }

    //话费 支付成功后回调接口
    public static String getChargeSucessUrl(Context context, String orderId) {
        String baseUrl = "http://api.service.example/mobileOrder/success.jsp?";
        String token = "accessToken=" + SharedPrefUtil.getToken(context);
        // chargeOrderId picks the charge order on the shared success endpoint.
        String orderIdTemp = "&chargeOrderId=" + orderId;
        return baseUrl + token + orderIdTemp + from;
    }

    /**
     * 话费支付
     * @param context
     * @param locationId
     * @param account
     * @param discount
     * @param price
     * @param val
     * @return
     */
    public static String getMobileOrderUrl(Context context, String locationId, String account, String discount, String price, String val) {
        // Uses mold=mobileOrder and sends no type field.
        String baseUrl = "http://api.service.example/recharge/add?mold=mobileOrder";
        String token = "&accessToken=" + SharedPrefUtil.getToken(context);
        String locationIdTemp = "&locationId=" + locationId;
        String accountTemp = "&account=" + account;
        if (TEST_PRICE != null) { //临时测试
            price = TEST_PRICE;
            val = TEST_PRICE;
            discount = "0";
        }
        String discountTemp = "&discount=" + discount;
        String priceTemp = "&price=" + price;
        String valTemp = "&val=" + val;
        // Here price comes before discount, unlike in the gasoline and charge builders.
        return baseUrl + token + locationIdTemp + accountTemp + priceTemp + discountTemp + valTemp + from;
    }

    //话费 支付成功后回调接口
    public static String getMobileSucessUrl(Context context, String orderId) {
        String baseUrl = "http://api.service.example/mobileOrder/success.jsp?";
        String token = "accessToken=" + SharedPrefUtil.getToken(context);
        // mobileOrderId picks the mobile order on the shared success endpoint.
        String orderIdTemp = "&mobileOrderId=" + orderId;
        return baseUrl + token + orderIdTemp + from;
    }

    //团购 获取支付地址
    public static String getGrouponOrderUrl(Context context, String id) {
        String baseUrl = INTERFACE_GROUPON;
        // The group-buy payment page takes the token first, then the order id.
        String token = "accessToken=" + SharedPrefUtil.getToken(context);
        String idTemp = "&id=" + id;
        return baseUrl + token + idTemp + from;
    }

    //团购 支付成功后回调接口
    public static String getGrouponSucessUrl(Context context, String orderId) {
        String baseUrl = "http://api.service.example/grouponOrder/success.jsp?";
        // This URL has no accessToken; it carries only the order id and the from pair.
        String orderIdTemp = "grouponOrderId=" + orderId;
        return baseUrl + orderIdTemp + from;
    }

    /**
     * 家政就餐生成订单
     * @param context
     * @param serveId 家政ID
     * @param addressId 家政地址ID
     * @param type 家政类型
     * @param remark 家政备注
     * @param deliveryTime 家政送达时间
     * @return
     */
    public static String getServeOrderUrl(Context context, String serveId, String addressId, String type, String remark, String deliveryTime) {
        // Builds the order-creation request rather than a payment page. The serve id, address id,
        // type, remark and deliveryTime are sent as serveOrder.* and addressId fields. Only remark
        // is encoded, so deliveryTime must already be URL-safe, for example free of spaces.
        String baseUrl = INTERFACE_SERVEORDER;
        String token = "accessToken=" + SharedPrefUtil.getToken(context);
        String idTemp = "&serveOrder.serve.id=" + serveId;
        String addressIdTemp = "&addressId=" + addressId;
        String typeTemp = "&serveOrder.type=" + type;
        String remarkTemp = "&serveOrder.remark=" + encodeCH(remark);
        String deliveryTimeTemp = "&serveOrder.deliveryTime=" + deliveryTime;
        return baseUrl + token + idTemp + addressIdTemp + typeTemp + remarkTemp + deliveryTimeTemp + from;
    }

    //家政 支付成功后回调接口
    public static String getServeSucessUrl(Context context, String orderId) {
        String baseUrl = "http://api.service.example/serveOrder/success.jsp?";
        String orderIdTemp = "serveOrderId=" + orderId;
        return baseUrl + orderIdTemp + from;
    }

    /**
     * 物业缴费生成订单地址
     * @param context
     * @param paymentDetailIds
     * @param content
     * @param discount
     * @param price
     * @param subtotal
     * @param houseId
     * @return
     */
    public static String getPaymentOrderUrl(Context context, String paymentDetailIds, String content, String discount, String price, String subtotal, String houseId) {
        // content and paymentDetailIds are appended unencoded, each as one preformatted string, so
        // they must already be URL-safe.
        String baseUrl = INTERFACE_PAYMENT;
        String token = "accessToken=" + SharedPrefUtil.getToken(context);
        String paymentDetailIdsTemp = "&paymentDetailIds=" + paymentDetailIds;
        String contentTemp = "&content=" + content;
        String discountTemp = "&discount=" + discount;
        // The override replaces price and subtotal but keeps the caller's discount.
        if (TEST_PRICE != null) { //临时测试
            price = TEST_PRICE;
            subtotal = TEST_PRICE;
        }
        String priceTemp = "&price=" + price;
        String subtotalTemp = "&subtotal=" + subtotal;
        String houseIdTemp = "&houseId=" + houseId;
        return baseUrl + token + paymentDetailIdsTemp + contentTemp + discountTemp + priceTemp + subtotalTemp + houseIdTemp + from;
    }

    //物业支付成功后回调接口
    public static String getPaymentSucessUrl(Context context) {
        // There is no order id here; only the token and from are sent.
        String baseUrl = "http://api.service.example/paymentOrder/success.jsp?";
        String token = "accessToken=" + SharedPrefUtil.getToken(context);
        return baseUrl + token + from;
    }

    //家政 支付成功后回调接口
    public static String getHomeServeSucessUrl(Context context, String orderId) {
        // For a given orderId this produces the same URL as getServeSucessUrl.
        String baseUrl = "http://api.service.example/serveOrder/success.jsp?";
        String orderIdTemp = "serveOrderId=" + orderId;
        return baseUrl + orderIdTemp + from;
    }

    //云管家充值 支付成功后回调接口
    public static String getCloudSucessUrl(Context context) {
        // Only the token and from are sent; there is no order id.
        String baseUrl = "http://api.service.example/cloud/success.jsp?";
        String token = "accessToken=" + SharedPrefUtil.getToken(context);
        return baseUrl + token + from;
    }

    //会员卡充值 获取订单接口
    public static String getCardUrl(Context context, String priceTemp) {
        // Card top-up fixes rechargeName, remark, type and category, so only price comes from the
        // caller. The result has no from parameter.
        String baseUrl = INTERFACE_CARD;
        String token = "accessToken=" + SharedPrefUtil.getToken(context);
        if (TEST_PRICE != null) { //临时测试
            priceTemp = TEST_PRICE;
        }
        String price = "&price=" + priceTemp;
        // The fixed Chinese labels are encoded so that their non-ASCII text becomes %XX UTF-8
        // bytes in the URL.
        String rechargeName = "&rechargeName=" + encodeCH("会员卡充值");
        String remark = "&remark=vip";
        String type = "&type=" + encodeCH("在线充值");
        String category = "&category=" + encodeCH("用户");
        return baseUrl + token + price + rechargeName + remark + type + category;
    }

    //会员卡充值 支付成功后回调接口
    public static String getCardSuccess() {
        // A constant URL that needs neither a token nor an order id.
        return "http://api.service.example/card/success.jsp?from=android";
    }

    //商城 获取支付地址
    public static String getShopUrl(Context context, String orderId) {
        String baseUrl = INTERFACE_SHOP;
        String token = "accessToken=" + SharedPrefUtil.getToken(context);
        String orderIdTemp = "&id=" + orderId;
        return baseUrl + token + orderIdTemp + from;
    }

    //商城支付成功后回调接口
    public static String getShopSucessUrl(String orderId) {
        // Reuses the group-buy success path and tells the shop order apart with shopOrderId; no
        // token is sent.
        String baseUrl = "http://api.service.example/grouponOrder/success.jsp?";
        String orderIdTemp = "shopOrderId=" + orderId;
        return baseUrl + orderIdTemp + from;
    }

    //云管家缴费 支付成功后回调接口
    public static String getlCloudPaymentSucessUrl(Context context) {
        // Cloud payment success sends the token and from, with no order id.
        String baseUrl = "http://api.service.example/payment/success.jsp?";
        String token = "accessToken=" + SharedPrefUtil.getToken(context);
        return baseUrl + token + from;
    }

    /**
     * URLEncoder.encode()
     * @param text 字符串文本
     * @return
     */
    private static String encodeCH(String text) {
        // URLEncoder.encode with UTF-8 turns spaces into '+' and reserved or non-ASCII characters
        // into %XX, so "a b&c" becomes "a+b%26c". If the encoding lookup throws, the stack trace
        // is printed and the initial "" is returned. The parameter name then still appears, with
        // nothing after '='.
        String result = "";
        try {
            result = URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

}
