/*
 * Bean for the text a page sends with a bridge call: the names of its success, fail and complete
 * functions, a code and the data. This is the same shape that ApiHandler reads.
 */
package com.garrilin.czbbbstore.model;

/**
 * 页面调用的参数: 回调函数名与数据
 */
public class ReLonginInfo {

	private String success;
	private String fail;
	private String complete;
	private String code;
	/**
	 * Held as plain text; whoever uses it parses it.
	 */
	private String data;

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getFail() {
		return fail;
	}

	public void setFail(String fail) {
		this.fail = fail;
	}

	public String getComplete() {
		return complete;
	}

	public void setComplete(String complete) {
		this.complete = complete;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
