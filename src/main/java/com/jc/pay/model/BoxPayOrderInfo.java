/*
 * Serializable bean with plain accessors and no checks or derived values; every field is null
 * until it is set.
 */
package com.jc.pay.model;

import java.io.Serializable;

/**
 * A pay order of the terminal (method 40230): what is paid for and, in the server's answer, the
 * trade numbers and signature the terminal pays with. Amounts are in fen.
 */
public class BoxPayOrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String token;
	private Integer sourceType;
	private String sourceId;
	private String sourceName;
	/**
	 * The two amounts are boxed Longs, so they read as null until set. Their setters take a
	 * primitive long, though, so a setter cannot store null, and passing a null Long to one throws
	 * NullPointerException on unboxing.
	 */
	private Long orderAmount;
	private Long orderMoney;
	private String outTradeNo;
	private String transactionId;
	private String orderNo;
	/**
	 * Times are kept as strings, so their format is whatever the sender used; nothing here parses
	 * or checks them.
	 */
	private String orderTime;
	private String callbackUrl;
	private String cutOffTime;
	private String resv;
	/**
	 * sign is stored as given; nothing in this class computes or checks it.
	 */
	private String sign;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Integer getSourceType() {
		return sourceType;
	}

	public void setSourceType(Integer sourceType) {
		this.sourceType = sourceType;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public Long getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(long orderAmount) {
		this.orderAmount = orderAmount;
	}

	public Long getOrderMoney() {
		return orderMoney;
	}

	public void setOrderMoney(long orderMoney) {
		this.orderMoney = orderMoney;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public String getCutOffTime() {
		return cutOffTime;
	}

	public void setCutOffTime(String cutOffTime) {
		this.cutOffTime = cutOffTime;
	}

	public String getResv() {
		return resv;
	}

	public void setResv(String resv) {
		this.resv = resv;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
