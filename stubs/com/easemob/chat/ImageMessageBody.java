/*
 * Replacement for Easemob chat SDK 2.x's ImageMessageBody (no registry serves it): the picture of
 * an IMAGE message, a file on this device; its remote address stays empty, as no chat server
 * stores it.
 */
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {

	private String localUrl;
	private String remoteUrl;
	private String fileName;

	public ImageMessageBody(File imageFile) {
		this.localUrl = imageFile.getAbsolutePath();
		this.fileName = imageFile.getName();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public String toString() {
		return "image:" + fileName;
	}
}
