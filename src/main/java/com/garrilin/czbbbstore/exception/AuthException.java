/*
 * GlobalException subtype whose message constructors set the inherited ret field to 0 and keep the
 * message in msg.
 */
package com.garrilin.czbbbstore.exception;

public class AuthException extends GlobalException {

	private static final long serialVersionUID = 2768112940248924232L;


	
	public AuthException() {
		super();
	}

	
	public AuthException(String msg) {
		super();
		ret = 0;
		this.msg = msg;
	}

	
	public AuthException(String msg, Throwable throwable) {
		super(msg, throwable);
		ret = 0;
		this.msg = msg;
	}
}
