/*
 * Holds one appraisal of an order and, through apprasals, the replies beneath it, each reply being
 * another instance of the same class, so an appraisal forms a tree. Fields are package-private
 * with plain getters and setters. Nothing keeps replyCount equal to the size of apprasals or makes
 * a reply's parentId match its parent's id.
 */
package com.garrilin.czbbbstore.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ApprasalInfo implements Serializable {
	/**
	 * Values for ifSeen: STATUS_NoSee is 0 and STATUS_See is 1; the setter does not restrict
	 * ifSeen to them.
	 */
	static final public int STATUS_NoSee = 0;
	static final public int STATUS_See = 1;


	/**
	 * Changing this number makes previously serialized appraisals fail to deserialize.
	 */
	private static final long serialVersionUID = -1166134176651640395L;
	String id;
	String userId;
	String orderSn;
	String appraise;
	String parentId;//父评价id父评价id,如果是父评论者为订单评论, 为空
	Date submitDate;
	/**
	 * Numeric fields are Integer wrappers, so they default to null rather than 0, and unboxing an
	 * unset one throws NullPointerException.
	 */
	Integer score;//总评价分数
	Integer clientsStatus;//消费者退回状态
	Integer serivceStatus;//商家回复状态
	Integer replyCount;//回复条数
	Integer clientOrStore;//评论用户类型 0 消费者  1 商家
	Integer ifSeen;//是否查看状态 0 为查看 1 已查看
	String serviceItemId;//服务项目id serviceItemId

	String userName;//用户姓名
	/**
	 * 回复的子评价列表,
	 */
	List<ApprasalInfo> apprasals;

	public String getServiceItemId() {
		return serviceItemId;
	}

	public void setServiceItemId(String serviceItemId) {
		this.serviceItemId = serviceItemId;
	}

	/**
	 * Returns the stored list itself, or null if never set, so changes made through it alter this
	 * appraisal's replies.
	 */
	public List<ApprasalInfo> getApprasals() {
		return apprasals;
	}

	public void setApprasals(List<ApprasalInfo> apprasals) {
		this.apprasals = apprasals;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}

	public String getAppraise() {
		return appraise;
	}

	public void setAppraise(String appraise) {
		this.appraise = appraise;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Date getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(Date submitDate) {
		this.submitDate = submitDate;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public Integer getClientsStatus() {
		return clientsStatus;
	}

	public void setClientsStatus(Integer clientsStatus) {
		this.clientsStatus = clientsStatus;
	}

	public Integer getSerivceStatus() {
		return serivceStatus;
	}

	public void setSerivceStatus(Integer serivceStatus) {
		this.serivceStatus = serivceStatus;
	}

	public Integer getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(Integer replyCount) {
		this.replyCount = replyCount;
	}

	public Integer getClientOrStore() {
		return clientOrStore;
	}

	public void setClientOrStore(Integer clientOrStore) {
		this.clientOrStore = clientOrStore;
	}

	public Integer getIfSeen() {
		return ifSeen;
	}

	public void setIfSeen(Integer ifSeen) {
		this.ifSeen = ifSeen;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
