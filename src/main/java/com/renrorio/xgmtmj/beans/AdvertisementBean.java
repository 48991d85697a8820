/*
 * Holds one home-page advertisement as four Strings with getters and setters. type and id are kept
 * as text, so callers compare them as strings such as "1" rather than as numbers.
 */
package com.renrorio.xgmtmj.beans;

/**
 * 首页广告图：type 1商品，2资讯；id为其商品或资讯的id；adress为链接
 */
public class AdvertisementBean {
	private String id;
	private String type;
	private String path;
	private String adress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

}
