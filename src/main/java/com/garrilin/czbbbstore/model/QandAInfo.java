/*
 * Serializable bean for one consultation message, linking a registered user to a store and a store
 * user. It also holds the message text, its send time and two type codes kept as strings.
 */
package com.garrilin.czbbbstore.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 咨询消息 (表 consultmessage)
 */
public class QandAInfo implements Serializable {

	/**
	 * Fixed serialization version, as in QandARegUser.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String regUserId;
	private String storeId;
	private String storeUserId;
	private String content;
	/**
	 * The getter and setter pass the same Date object, so a caller that changes it changes this
	 * message too.
	 */
	private Date sentDate;
	private String infoType;
	/**
	 * A String here, unlike the int msgType of AppMessageInfo.
	 */
	private String msgType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRegUserId() {
		return regUserId;
	}

	public void setRegUserId(String regUserId) {
		this.regUserId = regUserId;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreUserId() {
		return storeUserId;
	}

	public void setStoreUserId(String storeUserId) {
		this.storeUserId = storeUserId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getSentDate() {
		return sentDate;
	}

	public void setSentDate(Date sentDate) {
		this.sentDate = sentDate;
	}

	public String getInfoType() {
		return infoType;
	}

	public void setInfoType(String infoType) {
		this.infoType = infoType;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
}
