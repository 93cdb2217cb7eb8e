/*
 * Serializable store record with an id, a display name and an extension object; ShopInfoActivity
 * shows the name and id, and StoreUserInfo nests a StoreInfo.
 */
package com.garrilin.czbbbstore.model;

import java.io.Serializable;

/**
 * 门店信息
 */
public class StoreInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String storeName;
	/**
	 * Java serialization of a StoreInfo also writes this field, so its value must be serializable
	 * or null for that to succeed.
	 */
	private StoreInfoExt storeInfoExt;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public StoreInfoExt getStoreInfoExt() {
		return storeInfoExt;
	}

	public void setStoreInfoExt(StoreInfoExt storeInfoExt) {
		this.storeInfoExt = storeInfoExt;
	}
}
