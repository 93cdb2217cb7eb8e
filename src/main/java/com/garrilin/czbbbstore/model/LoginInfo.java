/*
 * Bean for the login answer, with the same ret and msg as HttpResult. Its data is typed as the
 * nested class that carries the token.
 */
package com.garrilin.czbbbstore.model;

/**
 * 登录应答 {ret, msg, data:{token, ...}}
 */
public class LoginInfo {

	private Integer ret;
	private String msg;
	private Data data;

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

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Static, so it can be created on its own without an enclosing LoginInfo.
	 */
	public static class Data {
		private String token;

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}
	}
}
