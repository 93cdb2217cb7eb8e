/*
 * Serializable bean with plain accessors that describes a requested payment; only the payType
 * constant adds meaning beyond the list of fields.
 */
package com.jc.pay.model;

import java.io.Serializable;

/**
 * A payment a web page asks for (ProductReportActivity.toJcPay). Amounts are in fen.
 */
public class PayOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	/** payType of an order whose paid amount the cashier types in. */
	public static final int PAY_TYPE_INPUT = 1;

	private String title;
	private String serviceName;
	private Integer serviceType;
	private String serviceId;
	/**
	 * This is a boxed Integer, so test it as payType != null && payType == PAY_TYPE_INPUT, because
	 * unboxing a null throws.
	 */
	private Integer payType;
	/**
	 * Both amounts are Longs that stay null until set, and they are stored exactly as given; one
	 * yuan arrives as 100 fen.
	 */
	private Long orderMoney;
	private Long orderAmount;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public Integer getServiceType() {
		return serviceType;
	}

	public void setServiceType(Integer serviceType) {
		this.serviceType = serviceType;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	public Long getOrderMoney() {
		return orderMoney;
	}

	public void setOrderMoney(Long orderMoney) {
		this.orderMoney = orderMoney;
	}

	public Long getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(Long orderAmount) {
		this.orderAmount = orderAmount;
	}
}
