/*
 * Holds the logged-in user's id, name, phone and avatar URL as Strings. ShopcarItemAdapter passes
 * the id to the cart database when it saves an order.
 */
package com.renrorio.xgmtmj.beans;

/**
 * 登录用户信息；没有用户登录时各字段为空
 */
public class LoginInfo {
	private String id;
	private String name;
	private String tel;
	private String img;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

}
