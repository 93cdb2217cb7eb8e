/*
 * Serializable bean for one product order with plain accessors only; every field starts null, and
 * none is computed from another.
 */
package com.jc.pay.model;

import java.io.Serializable;

/**
 * A product (car wash) order of the store (methods 2012 and 20113). Prices are in yuan.
 */
public class ProductOrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String orderSn;
	private String carPlateNo;
	private java.util.Date orderDate;
	/**
	 * Prices are Doubles in yuan, unlike the fen Longs of the pay orders. Converting needs
	 * rounding: 0.29 * 100 gives 28.999999999999996, so apply Math.round before casting.
	 */
	private Double price;
	private Double totalPrice;
	/**
	 * noPaidPrice is stored, not derived from totalPrice and paidModeInfos.
	 */
	private Double noPaidPrice;
	private Integer paidStatus;
	private Integer paidType;
	/**
	 * The list is shared with whoever set it, and the getter hands back the same list.
	 */
	private java.util.List<PaidModeInfo> paidModeInfos;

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

	public String getCarPlateNo() {
		return carPlateNo;
	}

	public void setCarPlateNo(String carPlateNo) {
		this.carPlateNo = carPlateNo;
	}

	public java.util.Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(java.util.Date orderDate) {
		this.orderDate = orderDate;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public Double getNoPaidPrice() {
		return noPaidPrice;
	}

	public void setNoPaidPrice(Double noPaidPrice) {
		this.noPaidPrice = noPaidPrice;
	}

	public Integer getPaidStatus() {
		return paidStatus;
	}

	public void setPaidStatus(Integer paidStatus) {
		this.paidStatus = paidStatus;
	}

	public Integer getPaidType() {
		return paidType;
	}

	public void setPaidType(Integer paidType) {
		this.paidType = paidType;
	}

	public java.util.List<PaidModeInfo> getPaidModeInfos() {
		return paidModeInfos;
	}

	public void setPaidModeInfos(java.util.List<PaidModeInfo> paidModeInfos) {
		this.paidModeInfos = paidModeInfos;
	}
}
