/*
 * Supplies an AdapterView with one row per device found by a search, showing name and address.
 * Each row's pair button reports the row position to the pair listener. The list starts null, so
 * no rows appear until setChange is called.
 */
package com.zaldavia.gprinterlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldavia.gprinterlibrary.R;
import com.zaldavia.gprinterlibrary.bean.BluetootInfoBean;

import java.util.List;

/**
 * The devices found by a search, each with a pair button.
 */
public class UnBondedDevicesAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Null until setChange; getCount returns 0 meanwhile.
     */
    private List<BluetootInfoBean> list;
    private OnPairClickListener onPairClickListener;

    public interface OnPairClickListener {
        void onPairClick(int position);
    }

    public UnBondedDevicesAdapter(Context context) {
        this.context = context;
    }

    public void setOnPairClickListener(OnPairClickListener listener) {
        onPairClickListener = listener;
    }

    /**
     * Keeps the caller's list reference and redraws; later changes to that list show after the
     * next redraw.
     */
    public void setChange(List<BluetootInfoBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses a recycled row when one is passed; name and address are always rewritten
            // below.
            convertView = LayoutInflater.from(context).inflate(R.layout.printer_item_unbonded_device, parent, false);
        }
        BluetootInfoBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tvPrinterDeviceName)).setText(bean.getBluetootName());
        ((TextView) convertView.findViewById(R.id.tvPrinterDeviceAddress)).setText(bean.getBluetootAddress());
        // Reattached for each position so a recycled row reports its current position; the
        // listener is looked up at click time.
        convertView.findViewById(R.id.btnPrinterPair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPairClickListener != null) {
                    onPairClickListener.onPairClick(position);
                }
            }
        });
        return convertView;
    }
}
