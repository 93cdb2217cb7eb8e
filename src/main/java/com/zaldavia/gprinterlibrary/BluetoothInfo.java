package com.zaldavia.gprinterlibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.zaldavia.gprinterlibrary.bean.BluetootInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices bonded with this phone.
 */
public class BluetoothInfo {

    /**
     * @return a new, mutable list with the name and MAC address of each bonded device
     */
    public List<BluetootInfoBean> queryHistoryDevices(BluetoothAdapter adapter) {
        List<BluetootInfoBean> list = new ArrayList<>();
        // With no adapter, or no bonded set from it, the result is an empty list, never null.
        if (adapter == null || adapter.getBondedDevices() == null) {
            return list;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            BluetootInfoBean bean = new BluetootInfoBean();
            // The name may be null for some devices; it is stored as it is.
            bean.setBluetootName(device.getName());
            bean.setBluetootAddress(device.getAddress());
            list.add(bean);
        }
        return list;
    }
}
