/*
 * Holds the Alipay payment constants: partner id, seller account, merchant private key, Alipay
 * public key and plugin file name.
 */
package com.renlera.yinwan.alipay;

/**
 * All values are compile-time constants and are read statically.
 */
public class PartnerConfig {

	// 合作身份者id，以2088开头的16位纯数字
	public static final String PARTNER = "YOUR_PARTNER_ID";

	// 收款支付宝账号
	public static final String SELLER = "YOUR_SELLER_ID";

	// 商户私钥，自助生成
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	// 支付宝公钥
	public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

	// 支付宝插件安装包文件名
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";
}
