/*
 * Bean for the object handed to the page's complete function, with code, msg and ret all as
 * strings. ApiHandler's own complete object instead carries ret as the number 1 or 0.
 */
package com.garrilin.czbbbstore.model;

/**
 * 返回给页面的完成结果
 */
public class ReloginComplete {

	private String code;
	private String msg;
	private String ret;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}
}
