package com.renlera.yinwan.activity;

/**
 * 商家详情页打开的商家位置（带店名 shopname），界面同 LocationSourceActivity
 */
public class LocationSourceActivity2 extends LocationSourceActivity {
}
