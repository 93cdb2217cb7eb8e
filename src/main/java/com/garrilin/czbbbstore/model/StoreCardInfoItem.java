/*
 * A serializable type that declares nothing beyond its serialization version.
 */
package com.garrilin.czbbbstore.model;

import java.io.Serializable;

/**
 * 门店卡项目
 */
public class StoreCardInfoItem implements Serializable {

	private static final long serialVersionUID = 1L;
}
