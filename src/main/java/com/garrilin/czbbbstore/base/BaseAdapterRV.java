/*
 * Generic RecyclerView adapter that holds a list of items. Subclasses create the view holders, and
 * binding casts each holder to BaseHolderRV and refreshes it with the item at the position.
 * setDatas and remove redraw the whole list with notifyDataSetChanged.
 */
package com.garrilin.czbbbstore.base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseAdapterRV<T> extends RecyclerView.Adapter {
    private Context context;
    public List<T> listData;

    public BaseAdapterRV(final Context context, final List<T> listData) {
        this.context = context;
        this.listData = listData;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so viewType is RecyclerView's default of 0 unless a
        // subclass changes it.
        return createViewHolder(context, parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from the subclass's createViewHolder, which
        // returns a BaseHolderRV.
        BaseHolderRV<T> baseHolder = (BaseHolderRV<T>) holder;
        baseHolder.refreshView(getItem(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so getItem is never called for it.
        return listData == null ? 0 : listData.size();
    }

    public abstract BaseHolderRV<T> createViewHolder(
            final Context context, final ViewGroup parent, final int viewType);

    public T getItem(final int position) {
        return listData.get(position);
    }

    public void setDatas(final List<T> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    public void remove(final T model) {
        listData.remove(model);
        notifyDataSetChanged();
    }
}
