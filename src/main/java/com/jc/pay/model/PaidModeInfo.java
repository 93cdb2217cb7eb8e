package com.jc.pay.model;

import java.io.Serializable;

/**
 * One way an order or bill was paid: the pay type, the price in yuan and the trade number.
 */
public class PaidModeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer paidType;
	/**
	 * Filled as fen divided by 100, so 1250 fen is stored as 12.5.
	 */
	private Double paidPrice;
	/**
	 * The terminal's trace number, or its transaction number when the trace number is empty.
	 */
	private String serviceOutTradeNo;

	public Integer getPaidType() {
		return paidType;
	}

	public void setPaidType(Integer paidType) {
		this.paidType = paidType;
	}

	public Double getPaidPrice() {
		return paidPrice;
	}

	public void setPaidPrice(Double paidPrice) {
		this.paidPrice = paidPrice;
	}

	public String getServiceOutTradeNo() {
		return serviceOutTradeNo;
	}

	public void setServiceOutTradeNo(String serviceOutTradeNo) {
		this.serviceOutTradeNo = serviceOutTradeNo;
	}
}
