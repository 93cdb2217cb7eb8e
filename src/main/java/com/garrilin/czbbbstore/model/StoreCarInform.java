/*
 * Carries one nullable Integer total for store vehicle reminders, with a plain getter and setter.
 */
package com.garrilin.czbbbstore.model;

/**
 * 门店车辆提醒统计
 */
public class StoreCarInform {

	private Integer totalCount;

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}
}
