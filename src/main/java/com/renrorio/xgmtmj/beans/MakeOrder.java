package com.renrorio.xgmtmj.beans;

/**
 * 提交订单中的一项商品
 */
public class MakeOrder {
	private String e_uid;
	private String gid;
	private String number;

	public String getE_uid() {
		return e_uid;
	}

	public void setE_uid(String e_uid) {
		this.e_uid = e_uid;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

}
