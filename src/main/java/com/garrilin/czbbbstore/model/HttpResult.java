/*
 * Plain bean for an API answer. ret is an Integer and stays null when absent, and data has no
 * fixed type.
 */
package com.garrilin.czbbbstore.model;

/**
 * 接口应答 {ret, msg, data}
 */
public class HttpResult {

	private Integer ret;
	private String msg;
	private Object data;

	public Integer getRet() {
		return ret;
	}

	public void setRet(Integer ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
