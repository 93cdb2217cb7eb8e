/*
 * Serializable bean for one registered user in a store's consultation list: name, logo URL and the
 * last message with its update time. It shares regUserId and storeId with QandAInfo.
 */
package com.garrilin.czbbbstore.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 咨询的用户 (表 QandARegUser)
 */
public class QandARegUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String regUserId;
	private String regUserName;
	private String storeId;
	private String lastMsg;
	/**
	 * The same Date object passes in and out, so changes made by a caller show here.
	 */
	private Date lastUpdateDate;
	private String regUserLogoUrl;

	public String getRegUserId() {
		return regUserId;
	}

	public void setRegUserId(String regUserId) {
		this.regUserId = regUserId;
	}

	public String getRegUserName() {
		return regUserName;
	}

	public void setRegUserName(String regUserName) {
		this.regUserName = regUserName;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public String getRegUserLogoUrl() {
		return regUserLogoUrl;
	}

	public void setRegUserLogoUrl(String regUserLogoUrl) {
		this.regUserLogoUrl = regUserLogoUrl;
	}
}
