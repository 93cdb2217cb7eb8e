/*
 * Carries one line of card usage: which UserCardInfoItem it refers to by id, its name, the
 * quantities used and left, the money used and a memo, with plain accessors only.
 */
package com.garrilin.czbbbstore.model;

import java.io.Serializable;

public class UserCardUseInfoItem implements Serializable{

	private static final long serialVersionUID = -5564890469892691220L;
	
	String userCardInfoItemId;
	String name;
	/**
	 * Quantities start at 0 and money at null. Nothing here keeps used plus remaining equal to any
	 * total, so each is set on its own.
	 */
	Integer usedQuantity=0;
	Integer remainQuantity=0;
	Double usedMoney;
	String memoInfo;
	
	public String getUserCardInfoItemId() {
		return userCardInfoItemId;
	}
	public void setUserCardInfoItemId(String userCardInfoItemId) {
		this.userCardInfoItemId = userCardInfoItemId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getUsedQuantity() {
		return usedQuantity;
	}
	public void setUsedQuantity(Integer usedQuantity) {
		this.usedQuantity = usedQuantity;
	}
	public Double getUsedMoney() {
		return usedMoney;
	}
	public void setUsedMoney(Double usedMoney) {
		this.usedMoney = usedMoney;
	}
	public String getMemoInfo() {
		return memoInfo;
	}
	public void setMemoInfo(String memoInfo) {
		this.memoInfo = memoInfo;
	}
	public Integer getRemainQuantity() {
		return remainQuantity;
	}
	public void setRemainQuantity(Integer remainQuantity) {
		this.remainQuantity = remainQuantity;
	}
}
