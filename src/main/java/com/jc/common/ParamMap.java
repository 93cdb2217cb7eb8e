package com.jc.common;

/**
 * One BaseServer request: the server method, the data sent with it and the texts of its progress
 * dialog and of its error. BaseServer reads the fields directly.
 */
public class ParamMap {

	/**
	 * The fields are package-private so BaseServer can read them. error has no setter, so only
	 * code in com.jc.common can set it.
	 */
	String method;
	Object data;
	String title;
	String message;
	String error;

	public void setMethod(String method) {
		this.method = method;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
