/*
 * Serializable bean for the logged-in store user: identity, store id and name, a push flag,
 * permission codes and a nested StoreInfo, each exposed through a plain getter and setter.
 */
package com.garrilin.czbbbstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 登录的门店用户
 */
public class StoreUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String userName;
	private String storeId;
	private String storeName;
	/**
	 * The push flag is a String, not a boolean, so the values it holds depend entirely on the code
	 * that sets it.
	 */
	private String isPush;
	/**
	 * The list is kept by reference, so later changes a caller makes to the list passed to
	 * setPermissionCodes also show through getPermissionCodes.
	 */
	private List<String> permissionCodes;
	/**
	 * storeId and storeName are stored separately from storeInfo, and nothing here keeps them
	 * equal to storeInfo's id and name.
	 */
	private StoreInfo storeInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public String getIsPush() {
		return isPush;
	}

	public void setIsPush(String isPush) {
		this.isPush = isPush;
	}

	public List<String> getPermissionCodes() {
		return permissionCodes;
	}

	public void setPermissionCodes(List<String> permissionCodes) {
		this.permissionCodes = permissionCodes;
	}

	public StoreInfo getStoreInfo() {
		return storeInfo;
	}

	public void setStoreInfo(StoreInfo storeInfo) {
		this.storeInfo = storeInfo;
	}
}
