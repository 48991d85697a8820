/*
 * Holds a single image path as a String.
 */
package com.renrorio.xgmtmj.beans;

/**
 * 图片
 */
public class ImgBean {
	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
