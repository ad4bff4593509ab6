/*
 * One media folder with a name, an image list and a count that starts at 0.
 */
package com.renlera.yinwan.bean;

import java.util.List;

/**
 * 媒体库数据的文件夹
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
