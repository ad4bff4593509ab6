/*
 * Maps a string key coming from an H5 page to one native navigation callback, run as soon as the
 * object is constructed. A subclass implements every to... method. The constructor compares the
 * key against fixed literals in order and calls at most one of them.
 */
package com.renlera.yinwan.internet;

/**
 * H5
 * 原生跳转
 *
 */
public abstract class SwitchFirstHomeNativeVal {

    public abstract void toActivity(); //活动
    public abstract void toNotice(); //通知
    public abstract void toRepair(); //报修
    public abstract void toFeedBack(); //报事
    public abstract void toPayment(); //物业缴费
    public abstract void toMobile(); //手机充值
    public abstract void toCharge(); //话费充值
    public abstract void toGasoline(); //加油卡充值
    public abstract void toVisitor(); //邀请访客
    public abstract void toSteward(); //家政
    public abstract void toMore(); //更多
    public abstract void toTask(); //任务
    public abstract void toOrder(); //订单
    public abstract void toRedPackage(); //优惠券
    public abstract void toShare(); //分享

    public SwitchFirstHomeNativeVal(String val) {
        // A null val throws NullPointerException here, and a key that matches nothing calls no
        // method. Matching is exact and case-sensitive, so "mobil" reaches toMobile and "coupon"
        // reaches toRedPackage. The callback runs inside the superclass constructor, before the
        // subclass's own field initialisers and constructor body, so subclass fields still hold
        // their defaults when it runs.
        if (val.equals("activity")) {
            toActivity();
        } else if (val.equals("notice")) {
            toNotice();
        } else if (val.equals("repair")) {
            toRepair();
        } else if (val.equals("feedback")) {
            toFeedBack();
        } else if (val.equals("payment")) {
            toPayment();
        } else if (val.equals("mobil")) {
            toMobile();
        } else if (val.equals("charge")) {
            toCharge();
        } else if (val.equals("gasoline")) {
            toGasoline();
        } else if (val.equals("visitor")) {
            toVisitor();
        } else if (val.equals("steward")) {
            toSteward();
        } else if (val.equals("more")) {
            toMore();
        } else if (val.equals("task")) {
            toTask();
        } else if (val.equals("order")) {
            toOrder();
        } else if (val.equals("coupon")) {
            toRedPackage();
        } else if (val.equals("share")) {
            toShare();
        }

    }

}
