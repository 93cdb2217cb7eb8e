/*
 * Base exception for app errors, with ret, msg and code fields for subclasses; neither shown
 * constructor fills them.
 */
package com.garrilin.czbbbstore.exception;

/**
 * 应用异常的基类, 带返回码 ret, 提示 msg 和代码 code.
 */
public class GlobalException extends Exception {

	private static final long serialVersionUID = 1L;

	protected int ret;
	protected String msg;
	protected String code;

	public GlobalException() {
		super();
	}

	public GlobalException(String msg, Throwable throwable) {
		super(msg, throwable);
	}

}
