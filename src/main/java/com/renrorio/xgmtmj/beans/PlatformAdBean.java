/*
 * Data holder for the pop-up ad. All fields are strings. SharePerfenceUtil.saveAdTime parses hour
 * as a decimal number of hours, and showonce is compared as text with "2", so "02" or " 2" would
 * not match.
 */
package com.renrorio.xgmtmj.beans;

/**
 * 平台弹出广告：hour为关闭后多少小时内不再显示，showonce为"2"时才显示
 */
public class PlatformAdBean {
	private String path;
	private String jumpurl;
	private String hour;
	private String showonce;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getJumpurl() {
		return jumpurl;
	}

	public void setJumpurl(String jumpurl) {
		this.jumpurl = jumpurl;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getShowonce() {
		return showonce;
	}

	public void setShowonce(String showonce) {
		this.showonce = showonce;
	}

}
