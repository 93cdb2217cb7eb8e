/*
 * Maps a pair of numeric serials, storeSn and cardSn, to a store id under its own String id, using
 * plain accessors only.
 */
package com.garrilin.czbbbstore.model;

import java.io.Serializable;

/**
 * @描述
 *		二维码转到门店时对照记录表
 */
public class UserCardInfo2d implements Serializable{

	private static final long serialVersionUID = 7929548929462803833L;
	
	String id;
	
	int storeSn;
	
	/**
	 * Primitive int, so an unset value reads 0, unlike the String cardSn on UserCardInfo.
	 */
	int cardSn;
	
	String storeId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStoreSn() {
		return storeSn;
	}

	public void setStoreSn(int storeSn) {
		this.storeSn = storeSn;
	}

	public int getCardSn() {
		return cardSn;
	}

	public void setCardSn(int cardSn) {
		this.cardSn = cardSn;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

}
