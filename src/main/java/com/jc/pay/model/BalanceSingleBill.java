/*
 * Serializable data holder for one bill record, with plain getters and setters and no logic; every
 * field starts null. The numeric fields use boxed types, so a value missing from the source stays
 * null, and unboxing such a value into a primitive throws.
 */
package com.jc.pay.model;

import java.io.Serializable;

/**
 * A one-off bill (methods 7511 and 7514). payMoney is in yuan.
 */
public class BalanceSingleBill implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String storeId;
	private String subjectId;
	private String billSubject;
	private Integer billType;
	private String memoInfo;
	/**
	 * The meanings of these Integer codes are not defined here. Compare them with equals or after
	 * a null check rather than with ==, because boxed values outside the small cache differ by
	 * identity.
	 */
	private Integer autoPay;
	private Integer status;
	private Integer paidStatus;
	private Integer payType;
	/**
	 * This is a Double in yuan, and arithmetic on it is binary floating point: 0.1 + 0.2 yields
	 * 0.30000000000000004, so round before showing or comparing.
	 */
	private Double payMoney;
	/**
	 * java.util.Date is mutable, and the getters return the stored object itself, so changing a
	 * returned date changes the bill.
	 */
	private java.util.Date createDate;
	private java.util.Date paidDate;
	private java.util.Date payDate;
	private String creatorId;
	private String creatorName;
	/**
	 * The list is stored and returned as given, so the caller and this object share it.
	 */
	private java.util.List<PaidModeInfo> paidModeInfos;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getBillSubject() {
		return billSubject;
	}

	public void setBillSubject(String billSubject) {
		this.billSubject = billSubject;
	}

	public Integer getBillType() {
		return billType;
	}

	public void setBillType(Integer billType) {
		this.billType = billType;
	}

	public String getMemoInfo() {
		return memoInfo;
	}

	public void setMemoInfo(String memoInfo) {
		this.memoInfo = memoInfo;
	}

	public Integer getAutoPay() {
		return autoPay;
	}

	public void setAutoPay(Integer autoPay) {
		this.autoPay = autoPay;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getPaidStatus() {
		return paidStatus;
	}

	public void setPaidStatus(Integer paidStatus) {
		this.paidStatus = paidStatus;
	}

	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	public Double getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(Double payMoney) {
		this.payMoney = payMoney;
	}

	public java.util.Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(java.util.Date createDate) {
		this.createDate = createDate;
	}

	public java.util.Date getPaidDate() {
		return paidDate;
	}

	public void setPaidDate(java.util.Date paidDate) {
		this.paidDate = paidDate;
	}

	public java.util.Date getPayDate() {
		return payDate;
	}

	public void setPayDate(java.util.Date payDate) {
		this.payDate = payDate;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public java.util.List<PaidModeInfo> getPaidModeInfos() {
		return paidModeInfos;
	}

	public void setPaidModeInfos(java.util.List<PaidModeInfo> paidModeInfos) {
		this.paidModeInfos = paidModeInfos;
	}
}
