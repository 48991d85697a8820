package com.renrorio.xgmtmj.beans;

/**
 * 定位信息：城市名、经度、纬度
 */
public class LocationInfo {
	private String name;
	private String lon;
	private String lat;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

}
