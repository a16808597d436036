/*
 * Holds one purchase's product, price and order fields, which PayApi's order methods read. Every
 * String field starts as an empty string, and orderId can be read or set only from within the
 * com.xm.bean package.
 */
package com.xm.bean;

public class XMPayParam {
	/**
	 * 游戏名称
	 */
	public String gameName;
	/**
	 * 社区订单号
	 */
	private String orderId = "";
	/**
	 * 商品ID
	 */
	public String productId;
	/**
	 * 商品名称
	 */
	public String productName;
	/**
	 * 商品描述
	 */
	public String productDesc;
	/**
	 * 商品单价，单位元
	 */
	public float price;
	/**
	 * 游戏订单号
	 */
	public String cpOrderId = "";
	
	/**
	 * 附加信息
	 */
	public String extInfo;

	public XMPayParam() {
		gameName = "";
		extInfo = "";
		productId = "";
		productName = "";
		productDesc = "";
	}
	
	String  getOrderId() {
		return orderId;
	}

	void setOrderId(String mOrderId) {
		this.orderId = mOrderId;
	}
}
