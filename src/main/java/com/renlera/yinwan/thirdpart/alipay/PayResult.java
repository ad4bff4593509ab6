/*
 * Splits a payment result string on ';' into resultStatus, result and memo, taking each value from
 * inside its key={...} braces. Unknown keys are ignored, and toString rebuilds the same layout
 * from the three fields.
 */
package com.renlera.yinwan.thirdpart.alipay;

/**
 * 支付宝返回的结果串：resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null || rawResult.length() == 0) {
			// All three fields stay null for null or empty input, and toString then prints null
			// inside each pair of braces.
			return;
		}
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus=")) {
				resultStatus = gatValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result=")) {
				result = gatValue(resultParam, "result");
			} else if (resultParam.startsWith("memo=")) {
				memo = gatValue(resultParam, "memo");
			}
		}
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	private String gatValue(String content, String key) {
		String prefix = key + "={";
		if (!content.startsWith(prefix)) {
			return null;
		}
		// lastIndexOf takes the final '}', so braces inside the value survive. resultStatus={9000}
		// gives 9000, and a segment with no closing brace gives null.
		int end = content.lastIndexOf("}");
		if (end < prefix.length()) {
			return null;
		}
		return content.substring(prefix.length(), end);
	}

	/**
	 * 9000 支付成功，8000 等待确认，其他为失败
	 */
	public String getResultStatus() {
		return resultStatus;
	}
}
