/*
 * Plain bean for a pushed message: id, numeric type, a reference, the text and the creating user,
 * all read and written through getters and setters.
 */
package com.garrilin.czbbbstore.model;

/**
 * 推送消息
 */
public class AppMessageInfo {

	private String id;
	/**
	 * An int, so it reads 0 when never set.
	 */
	private int msgType;
	private String msgRef;
	private String msgContent;
	private String createdUser;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getMsgRef() {
		return msgRef;
	}

	public void setMsgRef(String msgRef) {
		this.msgRef = msgRef;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}
}
