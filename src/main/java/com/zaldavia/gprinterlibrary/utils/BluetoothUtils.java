package com.zaldavia.gprinterlibrary.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

public class BluetoothUtils {

    /**
     * @return true when Bluetooth is on; when it is off the system asks the user to turn it on
     */
    public static boolean isOpenBluetooth(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            MyToast.toastShow(context, "设备不支持蓝牙功能");
            return false;
        }
        if (!adapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * Saves the printer just connected as the default one; the brand stays as chosen on the setup
     * screen.
     */
    public static void defaultCache(Context context, String modelName, String address, String name) {
        SharedUtils.putString(context, "sharedMacAddress", address);
        SharedUtils.putString(context, "sharedMacName", name);
    }

    public static boolean createBond(Class<?> btClass, BluetoothDevice device) {
        return invoke(btClass, device, "createBond");
    }

    /**
     * Unpairs through the hidden BluetoothDevice.removeBond().
     */
    public static boolean removeBond(Class<?> btClass, BluetoothDevice device) {
        return invoke(btClass, device, "removeBond");
    }

    private static boolean invoke(Class<?> btClass, BluetoothDevice device, String method) {
        try {
            return (Boolean) btClass.getMethod(method).invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
