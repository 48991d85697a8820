/*
 * Holds one delivery address as five Strings with plain getters and setters: an id, a contact, a
 * phone, an area and an address line. Nothing is validated or defaulted, so any field not set
 * stays null.
 */
package com.renrorio.xgmtmj.beans;

/**
 * 收货地址：area为省市区县文字
 */
public class Address {
	private String id;
	private String contact;
	private String tel;
	private String area;
	private String address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
