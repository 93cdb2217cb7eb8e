/*
 * Generic ListView adapter that keeps a list of items and leaves building each row's holder to
 * subclasses. getView creates and initialises a holder only when no recycled row is passed in,
 * then refreshes that holder with the item at the position. setDatas and remove change the list
 * and then call notifyDataSetChanged so the list redraws.
 */
package com.garrilin.czbbbstore.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseAdapterLV<T> extends BaseAdapter {
    private Context context;
    public List<T> listData;

    public BaseAdapterLV(final Context context, final List<T> listData) {
        this.context = context;
        this.listData = listData;
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes to that list appear
     * on the next redraw.
     */
    public void setDatas(final List<T> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {
        BaseHolderLV<T> holder = null;
        final T model = getItem(position);
        if (convertView == null) {
            holder = createViewHolder(context, parent, model, position);
            holder.init();
        } else {
            // A recycled row must carry its holder as its view tag, because the holder is read
            // back from the tag and never rebuilt.
            holder = (BaseHolderLV<T>) convertView.getTag();
        }

        holder.refreshView(model, position);
        return holder.getItemView();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never asks getItem for a position.
        return listData == null ? 0 : listData.size();
    }

    @Override
    public T getItem(final int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    public abstract BaseHolderLV<T> createViewHolder(
            final Context context, final ViewGroup parent, final T model, final int position);

    public void remove(final T model) {
        // Removes the first element equal to model, found with equals.
        listData.remove(model);
        notifyDataSetChanged();
    }
}
