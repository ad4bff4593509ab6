package com.renlera.yinwan.ui;

import com.renlera.yinwan.activity.ShoppingCartActivity;

/**
 * "我的"购物车：商家商品页的购物车入口打开它，即主版本的购物车界面
 */
public class HomeMineCartActivity extends ShoppingCartActivity {
}
