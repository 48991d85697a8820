/*
 * Plain data holder for one merchant in a list. Every field is a string with a matching getter and
 * setter. Nothing is checked or converted, so a field stays null until its setter stores a value.
 * Callers compare or parse the values themselves, for example when they need one of the ids as a
 * number.
 */
package com.renrorio.xgmtmj.beans;

/**
 * 商铺列表一项
 */
public class MerchantListBean {
	private String id;
	private String platform_id;
	private String business_id;
	private String address;
	private String company;
	private String tel;
	private String intro;
	private String admin;
	private String icon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPlatform_id() {
		return platform_id;
	}

	public void setPlatform_id(String platform_id) {
		this.platform_id = platform_id;
	}

	public String getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}
