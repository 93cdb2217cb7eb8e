package com.zaldavia.gprinterlibrary.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldavia.gprinterlibrary.utils.MyToast;

/**
 * Base of the printer screens: sets the layout the subclass names, then lets it fill its views.
 */
public abstract class BaseBluetoothAct extends AppCompatActivity {

    public abstract int setLayoutId();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screens draw their own title bar (CustomTitleView).
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(setLayoutId());
        initData();
    }

    /**
     * Printing goes over Bluetooth; a missing network is only reported.
     */
    public void checkNet() {
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            MyToast.toastShow(this, "网络未连接");
        }
    }

    /**
     * Called when a connection or pairing step ends. The screens show no waiting dialog, so there
     * is nothing to close.
     */
    public void dimissDialog() {
    }
}
