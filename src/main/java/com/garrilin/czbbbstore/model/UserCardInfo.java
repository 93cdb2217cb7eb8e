/*
 * A card issued to a member, holding either a use-count package or a stored-value balance, plus
 * its items, owner, car, store and the staff member who served it. Status, transaction mode and
 * card type are Integer codes turned into labels through static maps keyed by the code's string
 * form. Card type labels come from StoreCardInfo.cardTypeMap, so both classes share those codes.
 * Related objects and their ids are kept side by side with no syncing: setUserCarInfo does not
 * change userCarInfoId, and setStoreMember does not change memberId.
 */
package com.garrilin.czbbbstore.model;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @描述
 *		用户的套餐卡信息 主表
 */
public class UserCardInfo implements Serializable {

	private static final long serialVersionUID = -6706926231894796353L;
	
	/**
	 * 新建后的状态：2-正常
	 */
	public static final Integer STATUS_VALID = Integer.valueOf(2);
	/**
	 * 新建后的状态：1-完成
	 */
	public static final Integer STATUS_FINISH = Integer.valueOf(1);
	/**
	 * 新建后的状态：0-无效
	 */
	public static final Integer STATUS_INVALID = Integer.valueOf(0);
	/**
	 * 后序的状态：-1-删除
	 */
	public static final Integer STATUS_DELETE = Integer.valueOf(-1);

	/**
	 * 商家_1
	 */
	public static final Integer MODE_STORE = Integer.valueOf(1);
	/**
	 * 微信_2
	 */
	public static final Integer MODE_WEIXIN = Integer.valueOf(2);
	/**
	 * APP_3
	 */
	public static final Integer MODE_APP = Integer.valueOf(3);

	/**
	 * Keys are the status codes: "2" gives 正常, "1" gives 已用完, "0"
	 * gives 已失效, "-1" gives 已删除. Code 3 has no entry.
	 */
	public static Map<String, String> statusMap = new LinkedHashMap<String, String>();
	static {
		statusMap.put("" + STATUS_VALID, "正常");
		statusMap.put("" + STATUS_FINISH, "已用完");
		statusMap.put("" + STATUS_INVALID, "已失效");
		statusMap.put("" + STATUS_DELETE, "已删除");
	}

	/**
	 * No method in this class reads it. A lookup needs the same string key, so mode 2 becomes "2"
	 * and gives 微信.
	 */
	public static Map<String, String> modeMap = new LinkedHashMap<String, String>();

	static {
		modeMap.put("" + MODE_STORE, "商家");
		modeMap.put("" + MODE_WEIXIN, "微信");
		modeMap.put("" + MODE_APP, "APP");
	}

	/**
	 * A String id, while cardInfoId below is an Integer, the same type StoreCardInfo uses for its
	 * id.
	 */
	String id;

	String regUserId;

	/**
	 * 【手机】
	 */
	String telephone;

	/**
	 * 【姓名】
	 */
	String userName;

	

	Integer cardInfoId;

	/**
	 * 套餐名称
	 */
	String cardInfoName;

	/**
	 * 卡编号
	 */
	String cardSn;

	/**
	 * 卡内余额,用于充值卡
	 */
	Double remainMoney = Double.valueOf(0);

	/**
	 * 期限(单位月)
	 */
	Integer timeLimit;

	/**
	 * 开始日期
	 */
	Date beginDate;

	/**
	 * 结束日期
	 */
	Date endDate;

	/**
	 * 购卡价格
	 */
	Double soldPrice;

	/**
	 * 充值卡时的金额
	 */
	Double valuePrice;

	String picUrl;

	/**
	 * 状态 2-正常，1-完成（已用完），0-无效，-1-删除
	 */
	Integer status;
	
	/**
	 * Filled only by getStatusTxt from status; a value given through setStatusTxt survives only
	 * until the next read.
	 */
	String statusTxt;

	String memoInfo;
	
	String memberId;
	
	/**
	 * 【交易模式：1-商家，2-微信，3-APP】
	 */
	Integer transactionMode;

	String carPlateNo;

	StoreMember storeMember;

	List<UserCardInfoItem> userCardInfoItems;

	String storeId;
	String storeName;

	/**
	 * Independent of userCarInfo. Calling setUserCarInfo with a car whose recId is 7 leaves this
	 * at its old value, which may be null.
	 */
	Integer userCarInfoId;

	UserCarInfo userCarInfo;

	/**
	 * 服务执行的员工ID
	 */
	String storeUserId;

	/**
	 * 服务执行的员工
	 */
	String storeUserName;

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

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getRegUserId() {
		return regUserId;
	}

	public void setRegUserId(String regUserId) {
		this.regUserId = regUserId;
	}

	public Integer getCardInfoId() {
		return cardInfoId;
	}

	public void setCardInfoId(Integer cardInfoId) {
		this.cardInfoId = cardInfoId;
	}

	public String getCardInfoName() {
		return cardInfoName;
	}

	public void setCardInfoName(String cardInfoName) {
		this.cardInfoName = cardInfoName;
	}

	public String getCardSn() {
		return cardSn;
	}

	public void setCardSn(String cardSn) {
		this.cardSn = cardSn;
	}

	public Integer getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(Integer timeLimit) {
		this.timeLimit = timeLimit;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getMemoInfo() {
		return memoInfo;
	}

	public void setMemoInfo(String memoInfo) {
		this.memoInfo = memoInfo;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	/**
	 * @return the userCardInfoItems
	 */
	public List<UserCardInfoItem> getUserCardInfoItems() {
		return userCardInfoItems;
	}

	/**
	 * @param userCardInfoItems
	 *            the userCardInfoItems to set
	 */
	public void setUserCardInfoItems(List<UserCardInfoItem> userCardInfoItems) {
		// Stores the caller's list reference, not a copy.
		this.userCardInfoItems = userCardInfoItems;
	}

	/**
	 * @return the transactionMode
	 */
	public Integer getTransactionMode() {
		return transactionMode;
	}

	/**
	 * @param transactionMode
	 *            the transactionMode to set
	 */
	public void setTransactionMode(Integer transactionMode) {
		// No check that the value is MODE_STORE, MODE_WEIXIN or MODE_APP; any Integer, including
		// null, is stored.
		this.transactionMode = transactionMode;
	}

	public String getCarPlateNo() {
		return carPlateNo;
	}

	public void setCarPlateNo(String carPlateNo) {
		this.carPlateNo = carPlateNo;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getStatusTxt() {
		// Same lookup as in StoreCardInfo. Status 2 gives "2" and 正常, and -1 gives "-1" and 已删除. A
		// null status gives the key "null" and so returns null.
		statusTxt = statusMap.get(status+"");
		return statusTxt;
	}

	public void setStatusTxt(String statusTxt) {
		this.statusTxt = statusTxt;
	}

	public StoreMember getStoreMember() {
		return storeMember;
	}

	public void setStoreMember(StoreMember storeMember) {
		this.storeMember = storeMember;
	}

	public Integer getUserCarInfoId() {
		return userCarInfoId;
	}

	public void setUserCarInfoId(Integer userCarInfoId) {
		this.userCarInfoId = userCarInfoId;
	}

	public UserCarInfo getUserCarInfo() {
		return userCarInfo;
	}

	public void setUserCarInfo(UserCarInfo userCarInfo) {
		this.userCarInfo = userCarInfo;
	}

	public String getStoreUserId() {
		return storeUserId;
	}

	public void setStoreUserId(String storeUserId) {
		this.storeUserId = storeUserId;
	}

	public String getStoreUserName() {
		return storeUserName;
	}

	public void setStoreUserName(String storeUserName) {
		this.storeUserName = storeUserName;
	}
	
	public String getTimeLimitStr(){
		// Null and 0 both count as an open-ended term: timeLimit 6 gives "6个月", while null or 0
		// gives 长期. A negative value passes the test and gives, for example, "-1个月".
		if(timeLimit!=null && timeLimit.intValue()!=0)
			return timeLimit+"个月";
		else
			return "长期";
	}

	
	
	/**
	 * cardType is declared further down, after the accessors, and its default is null, not 0.
	 */
	public Integer getCardType() {
		return cardType;
	}

	public void setCardType(Integer cardType) {
		this.cardType = cardType;
	}

	public Double getRemainMoney() {
		// Not null on a fresh object because the field starts at 0.0, even for package cards; only
		// setRemainMoney(null) makes it null.
		return remainMoney;
	}

	public void setRemainMoney(Double remainMoney) {
		this.remainMoney = remainMoney;
	}
	
	public String getCardTypeName() {
		// Uses the StoreCardInfo map, so 0 gives 套餐次卡 and 1 gives 充值卡, while a null cardType gives
		// null.
		return StoreCardInfo.cardTypeMap.get(cardType+"");
	}
	/**
	 * 卡类型：0-套餐次数卡，1-充值储蓄卡
	 */
	Integer cardType;
	
	/**
	 * 关联的卡编号
	 */
	String cardSnRelated;

	/**
	 * Stored as given, with no link to cardSn checked.
	 */
	public String getCardSnRelated() {
		return cardSnRelated;
	}

	public void setCardSnRelated(String cardSnRelated) {
		this.cardSnRelated = cardSnRelated;
	}
}
