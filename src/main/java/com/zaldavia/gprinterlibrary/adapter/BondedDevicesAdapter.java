/*
 * Supplies an AdapterView with rows for bonded Bluetooth devices. Each row shows the device's name
 * and address, colouring the address app_success when it equals the value stored under
 * "sharedMacAddress" and gray otherwise. The delete and connect buttons report only the row
 * position to their listeners, so the owner maps positions back to its own list. setChange swaps
 * that list and redraws.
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
import com.zaldavia.gprinterlibrary.utils.SharedUtils;

import java.util.List;

/**
 * The bonded devices, each with a delete (unpair) and a connect button; the default printer's
 * address is shown in the success colour.
 */
public class BondedDevicesAdapter extends BaseAdapter {
    private final Context context;
    /**
     * May be null; getCount then returns 0, so no rows are drawn.
     */
    private List<BluetootInfoBean> list;
    private OnDelClickListener onDelClickListener;
    private OnConnectClickListener onConnectClickListener;

    public interface OnDelClickListener {
        void onDelClick(int position);
    }

    public interface OnConnectClickListener {
        void onConnectClick(int position);
    }

    public BondedDevicesAdapter(Context context, List<BluetootInfoBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnDelClickListener(OnDelClickListener listener) {
        onDelClickListener = listener;
    }

    public void setOnConnectClickListener(OnConnectClickListener listener) {
        onConnectClickListener = listener;
    }

    /**
     * Keeps the passed reference, not a copy, so the adapter and caller share one list.
     */
    public void setChange(List<BluetootInfoBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Redraws without touching the list, for example after the stored default address changes,
     * since colours are worked out only in getView.
     */
    public void setRefresh() {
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
            // Inflates only when no recycled row is passed; a recycled row keeps old content, so
            // every field below is set again.
            convertView = LayoutInflater.from(context).inflate(R.layout.printer_item_bonded_device, parent, false);
        }
        BluetootInfoBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tvPrinterDeviceName)).setText(bean.getBluetootName());
        TextView address = convertView.findViewById(R.id.tvPrinterDeviceAddress);
        address.setText(bean.getBluetootAddress());
        // A null address is never treated as the default; the stored value is read for each row on
        // every draw.
        boolean isDefault = bean.getBluetootAddress() != null
                && bean.getBluetootAddress().equals(SharedUtils.getString(context, "sharedMacAddress", ""));
        address.setTextColor(context.getResources().getColor(isDefault ? R.color.app_success : R.color.gray));
        // Listeners are reattached on every getView so a recycled row reports its current
        // position; the listener field is read at click time, so setting it later still takes
        // effect.
        convertView.findViewById(R.id.btnPrinterDel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDelClickListener != null) {
                    onDelClickListener.onDelClick(position);
                }
            }
        });
        convertView.findViewById(R.id.btnPrinterConnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConnectClickListener != null) {
                    onConnectClickListener.onConnectClick(position);
                }
            }
        });
        return convertView;
    }
}
