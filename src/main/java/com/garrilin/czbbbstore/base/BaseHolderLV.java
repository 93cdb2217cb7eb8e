package com.garrilin.czbbbstore.base;

import android.view.View;

/**
 * ListView 行的 holder: init() 建立行视图并挂为它的 tag, refreshView 填入数据.
 */
public abstract class BaseHolderLV<T> {

	private View itemView;

	/**
	 * Must run before getItemView, which returns null until then. The tag lets an adapter find the
	 * holder again from a reused row.
	 */
	public void init() {
		itemView = initView();
		itemView.setTag(this);
	}

	/** 创建行视图 */
	public abstract View initView();

	public abstract void refreshView(T model, int position);

	public View getItemView() {
		return itemView;
	}
}
