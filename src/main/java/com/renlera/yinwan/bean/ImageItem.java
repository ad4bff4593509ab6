/*
 * Tracks one image's id, thumbnail path and full path plus a selection flag; the fields are
 * public, so they can be read or set directly as well as through the accessors.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 媒体库中的一张图片
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	/**
	 * Starts false, so a new item is unselected until setSelected(true) is called.
	 */
	public boolean isSelected = false;

	public ImageItem() {
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
