/*
 * Holds a merchant's detail page data as Strings plus the merchant's comments. Each field has a
 * plain getter and setter. Nothing is parsed here, so callers must compare collect as text and
 * split coordinates themselves.
 */
package com.renrorio.xgmtmj.beans;

import java.util.List;

/**
 * 商铺详情：collect "1"为已收藏，coordinates为"经度,纬度"
 */
public class MerchantInfoBean {
	private String id;
	private String company;
	private String note;
	private String address;
	private String tel;
	private String details;
	/**
	 * A single String with both values, so a caller must split it and parse each part before use.
	 */
	private String coordinates;
	private String collect;
	/**
	 * These are the same Comment beans that CommentListAdapter displays; the list is null unless
	 * set.
	 */
	private List<Comment> commentList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(String coordinates) {
		this.coordinates = coordinates;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}

}
