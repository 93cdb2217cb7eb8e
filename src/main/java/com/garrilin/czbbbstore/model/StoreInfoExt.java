/*
 * Per-store settings record holding payment account data, feature switches kept as strings, an SMS
 * pause flag and a default plate prefix. Most accessors are plain. getDefCtiyPrefix fills in a
 * default on read, and encryptStoreInfoExt4StoreUser clears the two WeChat merchant fields from
 * the instance in place.
 */
package com.garrilin.czbbbstore.model;

import com.garrilin.czbbbstore.util.HlpUtils;

import java.io.Serializable;

/**
 * @描述
 *		门店补充信息
 */
public class StoreInfoExt implements Serializable {

	private static final long serialVersionUID = 2817506164499366550L;

	public static final String PREFIX_DEF = "粤";
	/**
	 * Switch values are strings, unlike the Integer codes in the card models, so comparing them
	 * against the String fields here needs equals rather than ==.
	 */
	public static final String SWITCH_OFF = "0";
	public static final String SWITCH_ON = "1";

	public static final String SmsSendPauseYes = "1";

	public StoreInfoExt() {
		super();
	}

	public void encryptStoreInfoExt() {
	}

	/**
	 * Clears wxMchId and wxPaidKey on this same object rather than a copy. Every holder of the
	 * reference therefore loses them, and they cannot be read back from it. All other fields,
	 * including the box ones, are left as they are.
	 */
	public void encryptStoreInfoExt4StoreUser() {
		this.wxMchId = null;
		this.wxPaidKey = null;
	}

	String id;

	/**
	 * 微信商户
	 * */
	String wxMchId;

	/**
	 * 微信商户支付密钥
	 */
	String wxPaidKey;

	/**
	 * 是否支持付款
	 * */
	Boolean isSupportPay;

	/**
	 * 允许一次完成一个卡项
	 */
	String canFinishOneItem;

	/**
	 * 允许产品订单已完成可以再次转正常状态
	 */
	String canProductOrderCopy;

	/**
	 * 完成消息通知会员的通知
	 */
	String finishMsg2MemberIds;

	/**
	 * 暂停短信发送的标志
	 */
	String smsSendPause;

	/**
	 * 能否查看联系人信息
	 */
	String canViewContactInfo;

	/**
	 * 默认的城市前缀
	 */
	String defCtiyPrefix;

	/**
	 * 是否允许后台操作权限管理
	 */
	String hasManage;

	String boxMchId;

	String boxApiKey;

	String boxAppCode;

	String boxMd5;
	
	
	/**
	 * 是否允许二维码到门店功能
	 */
	String hasUc2d;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWxMchId() {
		return wxMchId;
	}

	public void setWxMchId(String wxMchId) {
		this.wxMchId = wxMchId;
	}

	public String getWxPaidKey() {
		return wxPaidKey;
	}

	public void setWxPaidKey(String wxPaidKey) {
		this.wxPaidKey = wxPaidKey;
	}

	/**
	 * A Boolean rather than a "0"/"1" string like the other switches, so it may be null, and
	 * unboxing a null in a condition throws NullPointerException.
	 */
	public Boolean getIsSupportPay() {
		return isSupportPay;
	}

	public void setIsSupportPay(Boolean isSupportPay) {
		this.isSupportPay = isSupportPay;
	}

	public String getCanFinishOneItem() {
		return canFinishOneItem;
	}

	public void setCanFinishOneItem(String canFinishOneItem) {
		this.canFinishOneItem = canFinishOneItem;
	}

	public String getCanProductOrderCopy() {
		return canProductOrderCopy;
	}

	public void setCanProductOrderCopy(String canProductOrderCopy) {
		this.canProductOrderCopy = canProductOrderCopy;
	}

	public String getFinishMsg2MemberIds() {
		return finishMsg2MemberIds;
	}

	public void setFinishMsg2MemberIds(String finishMsg2MemberIds) {
		this.finishMsg2MemberIds = finishMsg2MemberIds;
	}

	public String getSmsSendPause() {
		return smsSendPause;
	}

	public void setSmsSendPause(String smsSendPause) {
		this.smsSendPause = smsSendPause;
	}

	public String getCanViewContactInfo() {
		return canViewContactInfo;
	}

	public void setCanViewContactInfo(String canViewContactInfo) {
		this.canViewContactInfo = canViewContactInfo;
	}

	public String getDefCtiyPrefix() {
		// The getter writes back: when HlpUtils.isEmpty reports the field empty, it is set to
		// PREFIX_DEF and kept, so later reads and serialization see 粤. Example: a stored ""
		// returns 粤 and the field becomes 粤.
		if (HlpUtils.isEmpty(this.defCtiyPrefix))
			this.defCtiyPrefix = PREFIX_DEF;
		return defCtiyPrefix;
	}

	public void setDefCtiyPrefix(String defCtiyPrefix) {
		this.defCtiyPrefix = defCtiyPrefix;
	}

	public String getHasManage() {
		return hasManage;
	}

	public void setHasManage(String hasManage) {
		this.hasManage = hasManage;
	}

	public String getBoxMchId() {
		return boxMchId;
	}

	public void setBoxMchId(String boxMchId) {
		this.boxMchId = boxMchId;
	}

	public String getBoxApiKey() {
		return boxApiKey;
	}

	public void setBoxApiKey(String boxApiKey) {
		this.boxApiKey = boxApiKey;
	}

	public String getBoxAppCode() {
		return boxAppCode;
	}

	public void setBoxAppCode(String boxAppCode) {
		this.boxAppCode = boxAppCode;
	}

	public String getBoxMd5() {
		return boxMd5;
	}

	public void setBoxMd5(String boxMd5) {
		this.boxMd5 = boxMd5;
	}

	public String getHasUc2d() {
		return hasUc2d;
	}

	public void setHasUc2d(String hasUc2d) {
		this.hasUc2d = hasUc2d;
	}

}
