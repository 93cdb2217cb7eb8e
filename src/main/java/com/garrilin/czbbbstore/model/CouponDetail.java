/*
 * Describes one coupon a user holds: its amounts, store, owner, validity dates, the order it was
 * used on and a status code. A static map, filled once when the class loads, turns the status code
 * into display text for getStatusText. The status is only stored, never derived here from gotDate
 * or expiryDate, so the date rules in the constant comments are left to the code that calls
 * setStatus.
 */
package com.garrilin.czbbbstore.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CouponDetail implements Serializable{
	/**
	 * now()>=gotDate, now()<=expiryDate
	 */
	static public final int STATUS_Available = 1;
	/**
	 * now()<=gotDate
	 */
	static public final int STATUS_NotAvailable = 0;
	/**
	 * Values for notUseInDiscountItems: 0 means the coupon may be used on discounted items, 1
	 * means it may not.
	 */
	static final public int CanUseInDiscountItem = 0;
	static final public int NOUseInDiscountItem = 1;
	/**
	 * 已使用,订单完成时标记为此状态, 如果是已使用货物的开出的优惠券则为可用状态	
	 */
	static public final int STATUS_Used = 2;
	/**
	 * now()>expiryDate
	 */
	static public final int STATUS_Expired = -1;
	/**
	 * Shared by every instance and, being static, not part of the serialized form; it holds the
	 * four status codes as keys.
	 */
	static Map<Integer, String> statusMap = new HashMap();
	
	static{
		// Keys are the int constants autoboxed to Integer, so a lookup with an Integer status of
		// equal value finds them.
		statusMap.put(STATUS_Expired, "已过期");
		statusMap.put(STATUS_NotAvailable, "未生效");
		statusMap.put(STATUS_Available, "可用");
		statusMap.put(STATUS_Used, "已用");
	}
	
	private static final long serialVersionUID = 7080089849948114543L;
	String id;
	String name;
	/**
	 * Money amounts are kept as Double, with no rounding or arithmetic in this class.
	 */
	Double cutDownMoney;
	Double thresholdMoney;
	String forServiceTypes;
	String forServiceTypesDisplayText;
	String storeId;
	String storeName;
	Integer couponKey;
	/**
	 * 1：天天返现；2：会员优惠；3：折扣券；4：现金券；
	 */
	Integer couponSn;
	String regUserId;
	String regUserTelephone;
	Integer isMember;
	/**
	 * 领取优惠券时间
	 */
	Date gotDate;
	/**
	 * 优惠券过期时间
	 */
	Date expiryDate;
	/**
	 * 领取优惠券使用时间
	 */
	String usedDate;
	/**
	 * 单笔订单消费金额
	 */
	Double orderMoney;
	/**
	 * 优惠券使用对应的 订单id
	 */
	String orderInfoId;
	/**
	 * 优惠券使用对应的 订单sn
	 */
	String orderInfoSn;
	//-1 已过期, 0 未生效, 1 可用, 2 已用
	Integer status;
	
	String couponInfoId;
	/**
	 * 优惠券使用是否可折扣的项目
	 * 0:可使用
	 * 1:不可使用
	 */
	Integer notUseInDiscountItems;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStoreId() {
		return storeId;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public Integer getCouponKey() {
		return couponKey;
	}
	public void setCouponKey(Integer couponKey) {
		this.couponKey = couponKey;
	}
	public Integer getCouponSn() {
		return couponSn;
	}
	public void setCouponSn(Integer couponSn) {
		this.couponSn = couponSn;
	}
	public String getForServiceTypes() {
		return forServiceTypes;
	}
	public void setForServiceTypes(String forServiceTypes) {
		this.forServiceTypes = forServiceTypes;
	}
	public String getForServiceTypesDisplayText() {
		return forServiceTypesDisplayText;
	}
	public void setForServiceTypesDisplayText(String forServiceTypesDisplayText) {
		this.forServiceTypesDisplayText = forServiceTypesDisplayText;
	}
	public String getRegUserId() {
		return regUserId;
	}
	public void setRegUserId(String regUserId) {
		this.regUserId = regUserId;
	}
	public String getRegUserTelephone() {
		return regUserTelephone;
	}
	public void setRegUserTelephone(String regUserTelephone) {
		this.regUserTelephone = regUserTelephone;
	}
	public Integer getIsMember() {
		return isMember;
	}
	public void setIsMember(Integer isMember) {
		this.isMember = isMember;
	}
	public Date getGotDate() {
		return gotDate;
	}
	/**
	 * The Date is stored by reference, so later changes to the caller's Date object also change
	 * this coupon's gotDate; expiryDate behaves the same.
	 */
	public void setGotDate(Date gotDate) {
		this.gotDate = gotDate;
	}
	public Date getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}
	public String getUsedDate() {
		return usedDate;
	}
	public void setUsedDate(String usedDate) {
		this.usedDate = usedDate;
	}
	public Double getOrderMoney() {
		return orderMoney;
	}
	public void setOrderMoney(Double orderMoney) {
		this.orderMoney = orderMoney;
	}
	public String getOrderInfoId() {
		return orderInfoId;
	}
	public void setOrderInfoId(String orderInfoId) {
		this.orderInfoId = orderInfoId;
	}
	public String getOrderInfoSn() {
		return orderInfoSn;
	}
	public void setOrderInfoSn(String orderInfoSn) {
		this.orderInfoSn = orderInfoSn;
	}
	/**
	 * 已过期<br>
	 * 未生效<br>
	 * 可用<br>
	 * 已用<br>
	 */
	public Integer getStatus() {
		return status;
	}
	/**
	 * Accepts any Integer, including null or codes other than -1, 0, 1 and 2, which leave
	 * getStatusText returning null.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	/**
	 * Looks status up in statusMap: status -1 yields the expired text and 2 the used text, while
	 * null or an unknown code such as 3 finds no key and yields null. The null check on the map
	 * only guards against statusMap itself being null.
	 */
	public String getStatusText(){
		if(statusMap != null){
			return statusMap.get(status);
		}
		return null;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getCouponInfoId() {
		return couponInfoId;
	}
	public void setCouponInfoId(String couponInfoId) {
		this.couponInfoId = couponInfoId;
	}
	public Double getThresholdMoney() {
		return thresholdMoney;
	}
	public void setThresholdMoney(Double thresholdMoney) {
		this.thresholdMoney = thresholdMoney;
	}
	public Double getCutDownMoney() {
		return cutDownMoney;
	}
	public void setCutDownMoney(Double cutDownMoney) {
		this.cutDownMoney = cutDownMoney;
	}

	public Integer getNotUseInDiscountItems() {
		return notUseInDiscountItems;
	}

	public void setNotUseInDiscountItems(Integer notUseInDiscountItems) {
		this.notUseInDiscountItems = notUseInDiscountItems;
	}
}
