/*
 * Holds one order, and the same type is nested for its parts. A top-level Order carries buyer,
 * seller, totals and status fields, and its orderList holds child Order objects for the goods. A
 * child fills the goods fields (gid, goodsName, price, count, nature). Every value is a String, so
 * status checks such as pay or used are text comparisons with "1" or "2", and prices and counts
 * must be parsed before any arithmetic. The class does no validation and no totalling, and nothing
 * links a child's fields to its parent's. Which fields are filled depends on whether the object is
 * a cart seller, an order or a goods line.
 */
package com.renrorio.xgmtmj.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单，也是购物车中的一个卖家，也是订单中的一项商品；订单与卖家的商品在orderList中。
 * pay 1已支付 2未支付；delivery 1已发货；used 1已使用（已确认收货）；comment 1已评论；
 * claim 1配送 2自取；nature 1实物
 */
public class Order {
	private String orderId;
	private String orderNum;
	private String name;
	private String e_uid;
	private String uid;
	private String tel;
	private String address;
	private String time;
	/**
	 * Kept as text; to add it to freight, parse both to numbers first, or the strings are only
	 * joined.
	 */
	private String totalPrice;
	private String freight;
	private String pay;
	private String delivery;
	private String used;
	private String claim;
	private String remark;
	private String wuliu;
	private String kuaidi;
	private String state;
	private String id;
	private String gid;
	private String goodsName;
	private String icon;
	private String price;
	/**
	 * A string, so a quantity change means parsing, computing and storing the new text.
	 */
	private String count;
	private String nature;
	private String className;
	private String infoId;
	private String comment;
	/**
	 * Starts as an empty list, so getOrderList is non-null unless setOrderList stores null.
	 */
	private List<Order> orderList = new ArrayList<Order>();

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getE_uid() {
		return e_uid;
	}

	public void setE_uid(String e_uid) {
		this.e_uid = e_uid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public String getDelivery() {
		return delivery;
	}

	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	public String getClaim() {
		return claim;
	}

	public void setClaim(String claim) {
		this.claim = claim;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getWuliu() {
		return wuliu;
	}

	public void setWuliu(String wuliu) {
		this.wuliu = wuliu;
	}

	public String getKuaidi() {
		return kuaidi;
	}

	public void setKuaidi(String kuaidi) {
		this.kuaidi = kuaidi;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Returns the live list, not a copy, so adding or removing through it changes this order.
	 */
	public List<Order> getOrderList() {
		return orderList;
	}

	/**
	 * Keeps the given list object itself, so later changes by the caller show up in this order.
	 */
	public void setOrderList(List<Order> orderList) {
		this.orderList = orderList;
	}

}
