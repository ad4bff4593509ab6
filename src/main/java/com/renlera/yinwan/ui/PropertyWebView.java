package com.renlera.yinwan.ui;

import com.renlera.yinwan.activity.UrlWebView;

/**
 * 物业缴费网页（缴费记录、缴费下单）：extras url、title、onKey，同 UrlWebView
 */
public class PropertyWebView extends UrlWebView {
}
