/*
 * A serializable type for a store member that declares no fields.
 */
package com.garrilin.czbbbstore.model;

import java.io.Serializable;

/**
 * 门店会员
 */
public class StoreMember implements Serializable {

	private static final long serialVersionUID = 1L;
}
