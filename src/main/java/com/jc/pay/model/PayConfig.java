/*
 * Serializable bean of five string settings with plain accessors; each starts null, and nothing
 * here checks or combines them.
 */
package com.jc.pay.model;

import java.io.Serializable;

/**
 * The pay-terminal settings the server gives for signing in (method 40400).
 */
public class PayConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String storeName;
	/**
	 * userKey is an ordinary field with a public getter, so anything holding this object, or its
	 * serialized form, can read it.
	 */
	private String userKey;
	private String orderTitle;
	private String appCode;
	private String merchantNo;

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getOrderTitle() {
		return orderTitle;
	}

	public void setOrderTitle(String orderTitle) {
		this.orderTitle = orderTitle;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getMerchantNo() {
		return merchantNo;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}
}
