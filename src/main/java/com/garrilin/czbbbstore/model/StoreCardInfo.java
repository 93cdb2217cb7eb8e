/*
 * Describes a store's card product, either a stored-value card or a package card counted in uses,
 * together with its list of StoreCardInfoItem entries. Status and card type are kept as Integer
 * codes. The static statusMap and cardTypeMap turn those codes into display labels by keying on
 * their string form, and getStatusTxt and getCardTypeName do that lookup on every call.
 * UserCardInfo reuses cardTypeMap, so the card type codes here are shared with issued user cards.
 */
package com.garrilin.czbbbstore.model;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @描述
 *		会员卡信息，多品项
 */
public class StoreCardInfo implements Serializable{
	
	private static final long serialVersionUID = -8353663308845515300L;
	
	/**
	 * Status codes stored in status; their string forms are the statusMap keys, so getStatusTxt
	 * resolves them.
	 */
	public static final Integer STATUS_VALID = Integer.valueOf(1);//有效
	public static final Integer STATUS_INVALID = Integer.valueOf(0);//无效
	
	/**
	 * Card type codes stored in cardType; cardTypeMap uses their string form ("1", "0") as keys.
	 */
	public static final Integer CardType_Money = Integer.valueOf(1);//充值卡
	public static final Integer CardType_Quanlity = Integer.valueOf(0);//套餐次卡
	
	/**
	 * Shared, mutable and static: the static block fills it once in insertion order ("1" then
	 * "0"), and a put from anywhere else changes the labels for every instance.
	 */
	public static Map<String,String> statusMap = new LinkedHashMap<String,String>();
	static{
		statusMap.put(""+STATUS_VALID, "在售");
		statusMap.put(""+STATUS_INVALID, "停售");
	}
	
	/**
	 * Insertion order puts "0" before "1", so iterating the map lists the package card first.
	 */
	public static Map<String,String> cardTypeMap = new LinkedHashMap<String,String>();
	static{
		cardTypeMap.put(""+CardType_Quanlity, "套餐次卡");
		cardTypeMap.put(""+CardType_Money, "充值卡");
	}
	
	
	/**
	 * 【卡类型】 0-次数卡，1-充值卡
	 * */
	Integer cardType;
	
	Date createdDate;
	
	/**应用标识**/
	Integer id;
	/**关联的门店**/
	String storeId;
	String storeName;
	/**名称**/
	String name;
	/**期限(单位月)**/
	Integer timeLimit;
	/**
	 * 【储值金额】价格
	 * */
	Double soldPrice;
	/**
	 * 【充值金额】应用价值
	 * */
	Double valuePrice;
	/**
	 * 【剩余金额】
	 * */
	Double remainMoney;
	/**图片URL**/
	String picUrl;
	/**【销售数量】已销售容量**/
	Integer soldQuantity;
	/**状态**/
	Integer status;
	
	/**
	 * Only a cache of the label: getStatusTxt overwrites it from status, so a value given to
	 * setStatusTxt is lost at the next read.
	 */
	String statusTxt;
	
	Date updateDate;
	
	Date stopDate;
	
	String memoInfo;
	
	/**
	 * Holds the very list reference passed to setStoreCardInfoItems, with no copy made, and null
	 * is kept as null.
	 */
	List<StoreCardInfoItem> storeCardInfoItems;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(Integer timeLimit) {
		this.timeLimit = timeLimit;
	}

	public Double getSoldPrice() {
		return soldPrice;
	}

	public void setSoldPrice(Double soldPrice) {
		this.soldPrice = soldPrice;
	}

	public Double getValuePrice() {
		return valuePrice;
	}

	public void setValuePrice(Double valuePrice) {
		this.valuePrice = valuePrice;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public Integer getSoldQuantity() {
		return soldQuantity;
	}

	public void setSoldQuantity(Integer soldQuantity) {
		this.soldQuantity = soldQuantity;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Date getStopDate() {
		return stopDate;
	}

	public void setStopDate(Date stopDate) {
		this.stopDate = stopDate;
	}

	public String getMemoInfo() {
		return memoInfo;
	}

	public void setMemoInfo(String memoInfo) {
		this.memoInfo = memoInfo;
	}

	public List<StoreCardInfoItem> getStoreCardInfoItems() {
		return storeCardInfoItems;
	}

	public void setStoreCardInfoItems(List<StoreCardInfoItem> storeCardInfoItems) {
		this.storeCardInfoItems = storeCardInfoItems;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getStatusTxt() {
		// Concatenation turns the code into the key. Status 1 gives "1" and the label 在售. A null
		// status gives the key "null", and that key, like any code without an entry such as 5,
		// gives null.
		statusTxt = statusMap.get(status + "");
		return statusTxt;
	}

	public void setStatusTxt(String statusTxt) {
		this.statusTxt = statusTxt;
	}

	public Integer getCardType() {
		return cardType;
	}

	public void setCardType(Integer cardType) {
		this.cardType = cardType;
	}

	public Double getRemainMoney() {
		return remainMoney;
	}

	public void setRemainMoney(Double remainMoney) {
		this.remainMoney = remainMoney;
	}

	public String getCardTypeName() {
		// Same lookup as getStatusTxt, but nothing is cached: cardType 0 gives 套餐次卡 and null gives
		// null.
		return cardTypeMap.get(cardType+"");
	}
	
	
}
