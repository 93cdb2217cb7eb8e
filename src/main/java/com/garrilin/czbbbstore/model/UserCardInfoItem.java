/*
 * A serializable type for a member card item that declares no fields.
 */
package com.garrilin.czbbbstore.model;

import java.io.Serializable;

/**
 * 会员卡项目
 */
public class UserCardInfoItem implements Serializable {

	private static final long serialVersionUID = 1L;
}
