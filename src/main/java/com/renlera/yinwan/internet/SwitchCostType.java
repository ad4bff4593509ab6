/*
 * Maps a payment-type label to one of three callbacks, which runs inside the constructor, so the
 * subclass handler fires as soon as the object is made; an unknown label calls none.
 */
package com.renlera.yinwan.internet;

public abstract class SwitchCostType  {

    public SwitchCostType(String type){
        if(type.equals("实时缴费")){
            onRealTime();
        }else if(type.equals("平台代缴")){
            onPlatformPay();
        }else if(type.equals("物业代收")){
            onPropertyPay();
        }
    }

    //实时缴费
    public abstract void onRealTime();

    //平台代缴
    public abstract void onPlatformPay();

    //物业代收
    public abstract void onPropertyPay();
}
