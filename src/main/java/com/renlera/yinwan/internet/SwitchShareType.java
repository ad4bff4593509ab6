/*
 * Maps a share-type string to one of seven abstract callbacks and calls it from the constructor,
 * so a subclass reacts on creation. An exact match is needed there, and null or unknown types call
 * nothing. getHasShareType reduces a longer string to its base type by prefix.
 */
package com.renlera.yinwan.internet;

public abstract class SwitchShareType {
	/**
	 * Callbacks run during superclass construction, before the subclass's field initialisers run.
	 * "mobile_1" matches nothing here unless first reduced by getHasShareType.
	 */
	public SwitchShareType(String shareType){
		if(shareType != null){
			if(shareType.equals("mobile")){
				onMobileShare();
			}else if(shareType.equals("groupon")){
				onGrouponShare();
			}else if(shareType.equals("repair")){
				onRepairShare();
			}else if(shareType.equals("invite")){
				onInviteShare();
			}else if(shareType.equals("feedback")){
				onFeedbackShare();
			}else if(shareType.equals("gasoline")){
				onGasolineShare();
			}else if(shareType.equals("charge")){
				onChargeShare();
			}
		}
	} 
	
	/**
	 * Prefixes are tested in the listed order. "repair123" gives "repair", and a string with no
	 * match gives null. Unlike the constructor, this method does not guard against a null
	 * argument.
	 */
	public static String getHasShareType(String shareType){
		String hasShareType = null;
		if(shareType.startsWith("mobile"))
			hasShareType = "mobile";
		else if(shareType.startsWith("groupon")) 
			hasShareType = "groupon";
		else if(shareType.startsWith("repair")) 
			hasShareType = "repair";
		else if(shareType.startsWith("invite"))
			hasShareType = "invite";
		else if(shareType.startsWith("feedback"))
			hasShareType = "feedback";
		else if(shareType.startsWith("gasoline"))
			hasShareType = "gasoline";
		else if(shareType.startsWith("charge"))
			hasShareType = "charge";
		return hasShareType;
	}
	
	public abstract void onMobileShare();
   
	public abstract void onGrouponShare();
	
	public abstract void onRepairShare();
	
	public abstract void onInviteShare();
	
	public abstract void onFeedbackShare();
	
	public abstract void onGasolineShare();
	
	public abstract void onChargeShare();
	
}
