package com.jc.common;

/**
 * An error of the pay module: a code and its text.
 */
public class ErrMsg {

	private final String errorCode;
	private final String errorMsg;

	/**
	 * Neither value is checked, so either may be null.
	 */
	public ErrMsg(String errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
