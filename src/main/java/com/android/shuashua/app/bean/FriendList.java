/*
 * Plain bean for one shared file, holding its title, description and address as strings, each with
 * a getter and setter.
 */
package com.android.shuashua.app.bean;

/**
 * 分享资料文件
 */
public class FriendList {

	private String fileTitle;
	private String fileDescribe;
	private String fileUrl;

	public String getFileTitle() {
		return fileTitle;
	}

	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}

	public String getFileDescribe() {
		return fileDescribe;
	}

	public void setFileDescribe(String fileDescribe) {
		this.fileDescribe = fileDescribe;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
