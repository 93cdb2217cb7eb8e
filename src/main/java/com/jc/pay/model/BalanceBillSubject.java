/*
 * Serializable data holder for a bill subject record: its id, owning store, display name and bill
 * type. Each field has a plain getter and setter and stays null until set.
 */
package com.jc.pay.model;

import java.io.Serializable;

/**
 * A subject of one-off bills ("记一笔", method 7520).
 */
public class BalanceBillSubject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String storeId;
	private String billSubjectName;
	/**
	 * The type is boxed, so an absent value stays null rather than 0.
	 */
	private Integer billType;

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

	public String getBillSubjectName() {
		return billSubjectName;
	}

	public void setBillSubjectName(String billSubjectName) {
		this.billSubjectName = billSubjectName;
	}

	public Integer getBillType() {
		return billType;
	}

	public void setBillType(Integer billType) {
		this.billType = billType;
	}
}
