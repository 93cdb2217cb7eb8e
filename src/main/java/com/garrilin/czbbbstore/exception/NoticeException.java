/*
 * GlobalException subtype; the message constructors set the inherited ret to 0 and keep the
 * message in msg, and one also stores a code string.
 */
package com.garrilin.czbbbstore.exception;

public class NoticeException extends GlobalException {

	private static final long serialVersionUID = -1286557312872700471L;

	public NoticeException() {
		super();
	}

	public NoticeException(String msg) {
		super();
		ret = 0;
		this.msg = msg;
	}

	public NoticeException(String msg, Throwable throwable) {
		super(msg, throwable);
		ret = 0;
		this.msg = msg;
	}

	public NoticeException(String msg, String code){
		super();
		ret=0;
		this.msg=msg;
		this.code=code;
	}
}
