/*
 * Read-only holder: it has getters only, and no setter or constructor assigns the fields, so they
 * keep their initial values.
 */
package com.renrorio.xgmtmj.beans;

/**
 * 定位信息：城市名、经度、纬度（应用不做定位，都是空字符串）
 */
public class LocationInfo {
	private String name = "";
	private String lon = "";
	private String lat = "";

	public String getName() {
		return name;
	}

	public String getLon() {
		return lon;
	}

	public String getLat() {
		return lat;
	}

}
