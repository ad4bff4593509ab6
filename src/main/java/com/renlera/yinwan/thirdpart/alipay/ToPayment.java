/*
 * Starts a payment as soon as it is constructed. pay builds the quoted order string, signs it with
 * the merchant private key, appends sign and sign_type, and hands the result to PayTask on a new
 * thread. The raw result string comes back as a Message with what=SDK_PAY_FLAG and obj=result,
 * sent to the Handler given, so the caller reads it on that Handler's thread. The Handler must be
 * ready before construction, because the worker thread can send at any time afterwards.
 */
package com.renlera.yinwan.thirdpart.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.renlera.yinwan.alipay.PartnerConfig;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 发起支付宝支付：创建对象即开始。订单信息用商户私钥签名后交给支付宝，
 * 支付结果（resultStatus={..};memo={..};result={..}）以 what=1 发给调用方的 Handler。
 */
public class ToPayment {

	/** 支付结果消息，与调用方的 SDK_PAY_FLAG 一致 */
	public static final int SDK_PAY_FLAG = 1;

	/** 未指定商品名称时的默认名称 */
	private static final String DEFAULT_SUBJECT = "订单支付";

	private final Context mContext;
	private final Activity mActivity;
	private final Handler mHandler;

	public ToPayment(Context context, Activity activity, Handler handler, String price,
			String orderNo) {
		// The default subject also fills the body field, as every subject does in pay.
		this(context, activity, handler, price, orderNo, DEFAULT_SUBJECT);
	}

	public ToPayment(Context context, Activity activity, Handler handler, String price,
			String orderNo, String subject) {
		this.mContext = context;
		this.mActivity = activity;
		this.mHandler = handler;
		pay(price, orderNo, subject);
	}

	private void pay(String price, String orderNo, String subject) {
		// The subject is passed twice, so the order's subject and body are always the same text.
		String orderInfo = getOrderInfo(subject, subject, price, orderNo);
		String sign = sign(orderInfo);
		try {
			// URL-encoding turns Base64 '+', '/' and '=' into %2B, %2F and %3D. If encoding
			// throws, the unencoded signature is sent.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// sign and sign_type are appended after the signed text and are not part of what was
		// signed. An empty signature from a failed sign still produces sign="".
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";

		// PayTask.pay is called off the calling thread, and its return value is the whole result
		// string. The Activity and Handler stay referenced until the message is sent.
		new Thread() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(mActivity);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 订单信息
	 */
	private String getOrderInfo(String subject, String body, String price, String orderNo) {
		StringBuilder sb = new StringBuilder();
		// Every value is wrapped in double quotes. The signature covers exactly this text in this
		// order, so changing a field or the order changes what is signed.
		sb.append("partner=\"").append(PartnerConfig.PARTNER).append("\"");
		sb.append("&seller_id=\"").append(PartnerConfig.SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(orderNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		// 未付款交易的超时时间
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}

	/**
	 * 用商户私钥（PKCS8，Base64）做 SHA1withRSA 签名；私钥无效时返回空串
	 */
	private String sign(String content) {
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64.decode(PartnerConfig.RSA_PRIVATE, Base64.DEFAULT));
			PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(priPKCS8);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line, with no newlines, before pay URL-encodes
			// it.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
