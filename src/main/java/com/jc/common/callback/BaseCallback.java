package com.jc.common.callback;

import com.jc.common.ErrMsg;

/**
 * The answer of a pay-module call: onSuccess with its result (may be null) or onFail.
 */
public interface BaseCallback {

	/**
	 * result is typed Object, so its real type depends on the call made.
	 */
	void onSuccess(Object result);

	void onFail(ErrMsg errMsg);
}
