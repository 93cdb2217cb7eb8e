/*
 * Base ViewHolder for RecyclerView rows: it keeps the row view passed to its constructor, and
 * subclasses fill that view from one model item in refreshView.
 */
package com.garrilin.czbbbstore.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 行的 holder.
 */
public abstract class BaseHolderRV<T> extends RecyclerView.ViewHolder {

	public BaseHolderRV(@NonNull View itemView) {
		super(itemView);
	}

	public abstract void refreshView(T model, int position);
}
