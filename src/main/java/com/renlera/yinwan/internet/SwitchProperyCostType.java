/*
 * Maps a property-bill status label to one of four abstract callbacks when the object is
 * constructed.
 */
package com.renlera.yinwan.internet;

/**
 * 判断物业账单所选类型
 */
public abstract class SwitchProperyCostType {

    public abstract void onHas(); //已缴
    public abstract void onShould(); //应缴
    public abstract void onAdvance(); //预缴
    public abstract void onOwe(); //欠费

    public SwitchProperyCostType(String val) {
        // A null label is ignored and an unknown label calls nothing. Matching is exact string
        // equality against the four Chinese labels.
        if (val != null) {
            if (val.equals("应缴")) {
                onShould();
            } else if (val.equals("预缴")) {
                onAdvance();
            } else if (val.equals("已缴")) {
                onHas();
            } else if (val.equals("欠费")) {
                onOwe();
            }
        }
    }

}
