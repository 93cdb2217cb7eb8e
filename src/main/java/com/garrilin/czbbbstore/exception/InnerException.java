/*
 * GlobalException subtype whose message constructors set the inherited ret field to 0 and keep the
 * message in msg.
 */
package com.garrilin.czbbbstore.exception;

public class InnerException extends GlobalException {

	private static final long serialVersionUID = -1286557312872700471L;


	
	public InnerException() {
		super();
	}

	
	public InnerException(String msg) {
		super();
		ret = 0;
		this.msg = msg;
	}

	
	public InnerException(String msg, Throwable throwable) {
		super(msg, throwable);
		ret = 0;
		this.msg = msg;
	}
}
