/*
 * Serializable bean for one business order, with a plain getter and setter per field and no
 * derived values. The money fields are boxed Longs whose setters accept null, unlike the primitive
 * setters of the terminal pay order.
 */
package com.jc.pay.model;

import java.io.Serializable;

/**
 * A business order of the store (methods 9820 and 9831). Money is in fen; orderStatus 0 unpaid,
 * 1 paid, -1 cancelled.
 */
public class BusinessOrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String orderSn;
	/**
	 * The status is boxed, so a missing status is null and matches none of the three documented
	 * values; check for null before comparing.
	 */
	private Integer orderStatus;
	private String serviceMemo;
	private java.util.Date createdDate;
	private Long orderMoney;
	private Long actualMoney;
	/**
	 * unpaidMoney is stored, not derived, and nothing here keeps it consistent with the other
	 * amounts. An order of 5000 with 2000 paid shows 3000 only if the sender set that value.
	 */
	private Long unpaidMoney;
	private Integer payType;
	private Long payMoney;
	private String serviceTradeNo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}

	public Integer getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(Integer orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getServiceMemo() {
		return serviceMemo;
	}

	public void setServiceMemo(String serviceMemo) {
		this.serviceMemo = serviceMemo;
	}

	public java.util.Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(java.util.Date createdDate) {
		this.createdDate = createdDate;
	}

	public Long getOrderMoney() {
		return orderMoney;
	}

	public void setOrderMoney(Long orderMoney) {
		this.orderMoney = orderMoney;
	}

	public Long getActualMoney() {
		return actualMoney;
	}

	public void setActualMoney(Long actualMoney) {
		this.actualMoney = actualMoney;
	}

	public Long getUnpaidMoney() {
		return unpaidMoney;
	}

	public void setUnpaidMoney(Long unpaidMoney) {
		this.unpaidMoney = unpaidMoney;
	}

	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	public Long getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(Long payMoney) {
		this.payMoney = payMoney;
	}

	public String getServiceTradeNo() {
		return serviceTradeNo;
	}

	public void setServiceTradeNo(String serviceTradeNo) {
		this.serviceTradeNo = serviceTradeNo;
	}
}
