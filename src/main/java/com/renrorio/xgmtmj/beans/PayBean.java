/*
 * Groups the three values one payment needs. The constructor sets them once and there are no
 * setters, so each payment gets its own PayBean. PayUtil reads them to build the order text it
 * sends for payment.
 */
package com.renrorio.xgmtmj.beans;

/**
 * 支付信息：商品名称、金额、订单号
 */
public class PayBean {
	private String name;
	private String price;
	private String orderNum;

	public PayBean(String name, String price, String orderNum) {
		this.name = name;
		this.price = price;
		this.orderNum = orderNum;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getOrderNum() {
		return orderNum;
	}
}
