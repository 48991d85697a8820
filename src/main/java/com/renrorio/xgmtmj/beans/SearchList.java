/*
 * Data holder for one search result, with every value kept as a String. Checks against the type
 * codes in the class comment are string comparisons. No field has a default, so any field the
 * setters skip stays null, including the content and image fields when the object is a goods or
 * merchant hit.
 */
package com.renrorio.xgmtmj.beans;

/**
 * 搜索结果一项（type 1商品，2商铺，3资讯）；资讯详情也用它：name为标题，goods_content为内容，goods_image为图片
 */
public class SearchList {
	private String id;
	private String type;
	private String name;
	private String goods_content;
	private String goods_image;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGoods_content() {
		return goods_content;
	}

	public void setGoods_content(String goods_content) {
		this.goods_content = goods_content;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}

}
