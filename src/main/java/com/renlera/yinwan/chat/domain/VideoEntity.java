package com.renlera.yinwan.chat.domain;

/**
 * Plain data holder; fields are public and set directly.
 */
public class VideoEntity {
	// 视频ID号
	public int ID;
	// 视频名称
	public String title;
	// 视频大小
	public int size;
	// 视频时间
	public int duration;
	// 视频路径
	public String filePath;
}
