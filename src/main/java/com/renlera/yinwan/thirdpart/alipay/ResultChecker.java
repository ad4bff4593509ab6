/*
 * Verifies the signature carried inside the result={...} part of a payment result. checkSign
 * extracts that part, treats everything before &sign_type= as the signed text, and requires
 * sign_type to be RSA. It then checks the quoted sign value as a SHA1withRSA signature against the
 * configured public key. The outcome is one of the three RESULT_ codes, and any exception during
 * parsing is reported as RESULT_INVALID_PARAM instead of being thrown.
 */
package com.renlera.yinwan.thirdpart.alipay;

import android.util.Base64;

import com.renlera.yinwan.alipay.PartnerConfig;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 用支付宝公钥验证返回结果的签名
 */
public class ResultChecker {

	/** 结果里没有可验证的内容（如支付未完成） */
	public static final int RESULT_INVALID_PARAM = 0;
	/** 验签失败：订单信息被篡改 */
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	/** 验签成功 */
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private final String mContent;

	public ResultChecker(String content) {
		this.mContent = content;
	}

	/**
	 * 检查 result={...} 中的签名
	 */
	public int checkSign() {
		try {
			String result = getResult(mContent);
			if (result == null || result.length() == 0) {
				return RESULT_INVALID_PARAM;
			}
			// Both markers are required; without either there is nothing to verify.
			int iSignTypeStart = result.indexOf("&sign_type=");
			int iSignStart = result.indexOf("&sign=");
			if (iSignTypeStart < 0 || iSignStart < 0) {
				return RESULT_INVALID_PARAM;
			}
			// 被签名的内容是 sign_type 之前的部分
			String signContent = result.substring(0, iSignTypeStart);
			// valueAfter reads up to the next '&', and trimQuotes drops the surrounding quotes, so
			// &sign_type="RSA" gives RSA. Case is ignored in the comparison.
			String signType = trimQuotes(valueAfter(result, "&sign_type="));
			if (!"RSA".equalsIgnoreCase(signType)) {
				return RESULT_INVALID_PARAM;
			}
			String sign = trimQuotes(valueAfter(result, "&sign="));
			if (!doCheck(signContent, sign, PartnerConfig.RSA_ALIPAY_PUBLIC)) {
				return RESULT_CHECK_SIGN_FAILED;
			}
			return RESULT_CHECK_SIGN_SUCCEED;
		} catch (Exception e) {
			e.printStackTrace();
			return RESULT_INVALID_PARAM;
		}
	}

	private static String getResult(String content) {
		if (content == null) {
			return null;
		}
		String key = "result={";
		// A match counts only right after a ';' or at the very start of the string, so result={
		// appearing in the middle of another value is not taken.
		int start = content.indexOf(";" + key);
		if (start < 0) {
			if (!content.startsWith(key)) {
				return null;
			}
			start = 0;
		} else {
			// Skips the ';' so that start points at the key itself.
			start += 1;
		}
		start += key.length();
		int end = content.indexOf("}", start);
		// In effect the value runs to the last '}' in the whole string. If no '}' lies at or after
		// start, the method returns null.
		int last = content.lastIndexOf("}");
		if (last >= start) {
			end = last;
		}
		if (end < start) {
			return null;
		}
		return content.substring(start, end);
	}

	private static String valueAfter(String content, String key) {
		// Precondition: key occurs in content, which checkSign confirms before calling. Otherwise
		// indexOf's -1 plus the key length would point at the wrong place.
		int start = content.indexOf(key) + key.length();
		int end = content.indexOf("&", start);
		return end < 0 ? content.substring(start) : content.substring(start, end);
	}

	private static String trimQuotes(String value) {
		// Strips one pair of double quotes, and only when both ends have one; a lone quote is
		// kept.
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}

	private static boolean doCheck(String content, String sign, String publicKey) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			// The public key is Base64 text of an X.509-encoded key. Any decode, key or signature
			// error returns false, which checkSign reports as RESULT_CHECK_SIGN_FAILED.
			byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(pubKey);
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
