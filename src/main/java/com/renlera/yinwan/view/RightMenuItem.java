/*
 * Pair of an icon resource id and a display name for one popup menu entry, set in the constructor
 * and only read afterwards.
 */
package com.renlera.yinwan.view;

/**
 * 标题栏右侧弹出菜单的一项：图标和名字
 */
public class RightMenuItem {

	/** 图标资源id，小于等于0表示没有图标 */
	private int iconResourceId;
	private String name;

	public RightMenuItem(int iconResourceId, String name) {
		this.iconResourceId = iconResourceId;
		this.name = name;
	}

	public int getIconResourceId() {
		return iconResourceId;
	}

	public String getName() {
		return name;
	}
}
