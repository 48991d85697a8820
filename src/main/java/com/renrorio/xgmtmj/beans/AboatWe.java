/*
 * Holds the about-us data as five Strings: a contact name, phone, email, text content and a path.
 * Each field has a plain getter and setter with no checks or defaults, so unset values stay null.
 */
package com.renrorio.xgmtmj.beans;

/**
 * 关于我们
 */
public class AboatWe {
	private String contact;
	private String tel;
	private String email;
	private String content;
	private String path;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
