package com.renrorio.xgmtmj.beans;

/**
 * 提交订单中的一项商品（OrderItemAdapter只用到这个类型）
 */
public class MakeOrder {
}
