/*
 * Holds one product as Strings with plain getters and setters, used both for list rows and for the
 * detail data. Numbers such as price and freight stay as text, and nothing is parsed or checked
 * here.
 */
package com.renrorio.xgmtmj.beans;

/**
 * 商品（列表一项，也是商品详情）：nature 1实物（配送），2自取
 */
public class GoodsListBean {
	private String id;
	private String type;
	private String name;
	/**
	 * Kept as text; GoodsListAdapter shows it after a yuan sign only when it is neither null nor
	 * empty.
	 */
	private String price;
	private String icon;
	private String e_uid;
	private String company;
	private String nature;
	/**
	 * Like the price, the freight is a String, so any arithmetic on it needs parsing first.
	 */
	private String freight;
	private String details;
	/**
	 * The collected flag is kept as text rather than a boolean.
	 */
	private String collect;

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getE_uid() {
		return e_uid;
	}

	public void setE_uid(String e_uid) {
		this.e_uid = e_uid;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

}
