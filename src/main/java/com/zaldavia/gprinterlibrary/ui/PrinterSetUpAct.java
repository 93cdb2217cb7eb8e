/*
 * Lets the user choose one of two printer models, see bonded Bluetooth devices, scan for and pair
 * new ones, and launch a test print. The chosen model name and the last printer address and name
 * are kept in SharedUtils under "setup_model_name", "sharedMacAddress" and "sharedMacName". The
 * model name decides whether GPrinterAct or XinYeTscAct is started, and each launch gets the
 * device name, a 17-character address, the receipt JSON and extra_test set to true. initData
 * builds the views, registers the refresh receiver and loads the bonded devices. A search
 * registers discoveryReciever, starts discovery and posts a 10-second timeout that unregisters the
 * receiver and stops the scan, while bond-state broadcasts trigger a fresh query of the bonded
 * list.
 */
package com.zaldavia.gprinterlibrary.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zaldavia.gprinterlibrary.BluetoothInfo;
import com.zaldavia.gprinterlibrary.R;
import com.zaldavia.gprinterlibrary.adapter.BondedDevicesAdapter;
import com.zaldavia.gprinterlibrary.adapter.UnBondedDevicesAdapter;
import com.zaldavia.gprinterlibrary.bean.BluetootInfoBean;
import com.zaldavia.gprinterlibrary.utils.BluetoothUtils;
import com.zaldavia.gprinterlibrary.utils.MyToast;
import com.zaldavia.gprinterlibrary.utils.SharedUtils;
import com.zaldavia.gprinterlibrary.utils.ToolUtils;
import com.zaldavia.gprinterlibrary.widget.CustomTitleView;
import com.zaldavia.gprinterlibrary.widget.DialogSetUpModel;
import com.zaldavia.gprinterlibrary.xinye.XinYeTscAct;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Setup screen built on BaseBluetoothAct; its layout comes from setLayoutId and its startup work
 * from initData, both overrides.
 */
public class PrinterSetUpAct extends BaseBluetoothAct {
    private static final int PERMISSION_BLUETOOTH = 1001;
    private static final int PERMISSION_BLUETOOTH_LOCATION = 1002;
    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord or its insecure variant in
     * attemptPair.
     */
    private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * 控件
     */
    private CustomTitleView ctvSetUpTitle;
    private TextView tvTestPrinting;
    private TextView tvSearchNewDevices;
    private ListView lvBondedDevices, lvUnBondedDevices;
    private TextView tvSetUpModel, tvSetUpModelName;

    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Device carried by the most recent discovery broadcast; each ACTION_FOUND or
     * ACTION_BOND_STATE_CHANGED event overwrites it.
     */
    private BluetoothDevice externalBluetoothDevice;

    private BondedDevicesAdapter bondedDevicesAdapter;
    private UnBondedDevicesAdapter unBondedDevicesAdapter;

    //针对没有历史配置的
    private List<BluetootInfoBean> unBondedDevicesList;
    /**
     * Rows shown in lvBondedDevices, and the list that the adapter callbacks' positions index
     * into. It is rebuilt from queryHistoryDevices at startup, before each scan and one second
     * after a bond completes, and it shrinks in place when a bond is deleted.
     */
    private List<BluetootInfoBean> bondedDevicesList;
    private BluetootInfoBean bluetootInfoBean;

    private Set<BluetoothDevice> pairedDevices = null;

    /**
     * Runs searchbleRunnable, the scan timeout; removing its callbacks is how a manual stop or
     * onDestroy cancels that timeout.
     */
    private Handler handlerdelay = new Handler();
    /**
     * Created lazily on the first completed bond and set to null in onDestroy, so a later bond
     * event creates a new one.
     */
    private Handler handler = null;
    ProgressBar prSearch;//搜索进度条
    /**
     * Devices already listed during the current scan, checked by isAddressExist so that each
     * address appears once per search; it is cleared when a new search starts.
     */
    private List<BluetoothDevice> bleList = new ArrayList<BluetoothDevice>();


    private Intent mIntent;
    private boolean isTest;
    /**
     * Receipt JSON passed by the caller as "extra_json"; whenever ToolUtils.isNull reports it
     * empty, testJson is sent in its place.
     */
    private String extraJson;//打印的信息
    /**
     * Sample receipt with top lines, grouped serviceList items whose priceExplanation follows the
     * "price*discount*quantity" layout given in describe, and bottom lines; it is printed when no
     * extra_json was supplied.
     */
    private String testJson =
            "{\n" +
                    "    \"errorCode\":\"100\",\n" +
                    "    \"errorMessage\":\"成功\",\n" +
                    "    \"result\":true,\n" +
                    "    \"returnObject\":{\n" +
                    "        \"top\":[\n" +
                    "            {\n" +
                    "                \"title\":\"标题名称\",\n" +
                    "                \"context\":\"未知\",\n" +
                    "                \"extra\":\"0\"\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"title\":\"恭喜！如果可以看到这个信息，说明已经打印测试成功\",\n" +
                    "                \"context\":\"未知\",\n" +
                    "                \"extra\":\"0\"\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"title\":\"车辆：粤A888888\",\n" +
                    "                \"context\":\"未知\",\n" +
                    "                \"extra\":\"0\"\n" +
                    "            }\n" +
                    "        ],\n" +
                    "        \"serviceList\":[\n" +
                    "            {\n" +
                    "                \"divisionTitle\":\"项目\",\n" +
                    "                \"describe\":\"原价*折扣*数量\",\n" +
                    "                \"dataList\":[\n" +
                    "                    {\n" +
                    "                        \"abbreviation\":\"简称_花式洗车\",\n" +
                    "                        \"priceExplanation\":\"452*1*1\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"abbreviation\":\"简称_精致洗车\",\n" +
                    "                        \"priceExplanation\":\"32*1*1\"\n" +
                    "                    }\n" +
                    "                ]\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"divisionTitle\":\"配件\",\n" +
                    "                \"describe\":\"原价*折扣*数量\",\n" +
                    "                \"dataList\":[\n" +
                    "                    {\n" +
                    "                        \"abbreviation\":\"简称_润滑油\",\n" +
                    "                        \"priceExplanation\":\"11*1*1\"\n" +
                    "                    }\n" +
                    "                ]\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"divisionTitle\":\"配件\",\n" +
                    "                \"describe\":\"原价*折扣*数量\",\n" +
                    "                \"dataList\":[\n" +
                    "                    {\n" +
                    "                        \"abbreviation\":\"简称_润滑油\",\n" +
                    "                        \"priceExplanation\":\"11*1*1\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"abbreviation\":\"简称_方向盘\",\n" +
                    "                        \"priceExplanation\":\"22*1*1\"\n" +
                    "                    }\n" +
                    "                ]\n" +
                    "            }\n" +
                    "        ],\n" +
                    "        \"bottom\":[\n" +
                    "            {\n" +
                    "                \"title\":\"商家：某某车行\",\n" +
                    "                \"context\":\"某某车行\",\n" +
                    "                \"extra\":\"0\"\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"title\":\"地址：示例省示例市示例路1号\",\n" +
                    "                \"context\":\"示例路\",\n" +
                    "                \"extra\":\"0\"\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"title\":\"日期：2018-08-11\",\n" +
                    "                \"context\":\"示例路\",\n" +
                    "                \"extra\":\"0\"\n" +
                    "            }\n" +
                    "        ]\n" +
                    "    }\n" +
                    "}\n\n";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending scan timeout so it cannot run after the activity is destroyed.
        if (handlerdelay != null) {
            handlerdelay.removeCallbacks(searchbleRunnable);
        }
        if (discoveryReciever != null) {
            // unregisterReceiver throws when the receiver is not registered, which is the case if
            // no search ran, the location permission was refused, or the timeout already
            // unregistered it, so the call is wrapped in try.
            try {
                unregisterReceiver(discoveryReciever);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // initData registers this receiver every time the screen starts, so it is unregistered
        // here without a try.
        if(mRefreshBroadcastReceiver!=null){
            unregisterReceiver(mRefreshBroadcastReceiver);
        }
        handler = null;
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    public void initData() {
        // initView has to run before initBluetooth, because initBondedDevicesList attaches its
        // adapter to lvBondedDevices, which initView looks up.
        initView();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(ACTION_REFRESH_INTENT);
        // Stays registered for the whole life of the screen and is unregistered in onDestroy.
        registerReceiver(mRefreshBroadcastReceiver,localIntentFilter);
        initBluetooth();
    }

    private void initView() {
        ctvSetUpTitle = findViewById(R.id.ctvSetUpTitle);
        ctvSetUpTitle.setAppTitle("设置小票打印");
        ctvSetUpTitle.setOnLeftButtonBackClickListener(new CustomTitleView.OnLeftBackClickListener() {
            @Override
            public void onLeftButtonBackClick(View view) {
                finish();
            }
        });
        tvSetUpModelName = findViewById(R.id.tvSetUpModelName);
        lvBondedDevices = findViewById(R.id.lvBondedDevices);
        lvUnBondedDevices = findViewById(R.id.lvUnBondedDevices);
        prSearch = findViewById(R.id.prSearch);
        tvTestPrinting = findViewById(R.id.tvTestPrinting);

        mIntent = getIntent();
        // extra_json is read once here, and every later click reuses extraJson.
        extraJson = mIntent.getStringExtra("extra_json");
        String setupModelName = SharedUtils.getString(this, "setup_model_name", "");
        // An empty saved model shows the not-set label in the fail color; the test-print handler
        // compares the label against that exact text.
        if (ToolUtils.isNull(setupModelName)) {
            tvSetUpModelName.setText("未设置");
            tvSetUpModelName.setTextColor(getResources().getColor(R.color.app_fail));
        } else {
            tvSetUpModelName.setText(setupModelName);
            tvSetUpModelName.setTextColor(getResources().getColor(R.color.app_success));
        }
        tvSetUpModel = findViewById(R.id.tvSetUpModel);
        tvSetUpModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里暂时只做佳博和芯烨机器设置
                List<String> listData = new ArrayList<>();
                listData.add("佳博");
                listData.add("芯烨");
                // Picking a model saves its name and clears the saved address and name, so test
                // printing stops with a pairing prompt until non-empty values are saved again. The
                // bonded list is then redrawn with the same data.
                new DialogSetUpModel(PrinterSetUpAct.this, listData, new DialogSetUpModel.IClickListCallBack() {
                    @Override
                    public void click(String name, int position) {
                        SharedUtils.putString(PrinterSetUpAct.this, "setup_model_name", name);
                        SharedUtils.putString(PrinterSetUpAct.this, "sharedMacAddress", "");
                        SharedUtils.putString(PrinterSetUpAct.this, "sharedMacName", "");
                        tvSetUpModelName.setText(name);
                        tvSetUpModelName.setTextColor(getResources().getColor(R.color.app_success));
                        bondedDevicesAdapter.setChange(bondedDevicesList);
                    }
                }).show();
            }
        });

        //测试打印
        tvTestPrinting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String setupModelName = SharedUtils.getString(PrinterSetUpAct.this, "setup_model_name", "");
                String macName = SharedUtils.getString(PrinterSetUpAct.this, "sharedMacName", "");
                String macAddress = SharedUtils.getString(PrinterSetUpAct.this, "sharedMacAddress", "");
                // This check only catches the not-set text. After a bond is deleted the label
                // reads differently, and in that case the empty saved address below stops the
                // print instead.
                if (!ToolUtils.isNull(tvSetUpModelName.getText().toString())) {
                    if (tvSetUpModelName.getText().toString().equals("未设置")) {
                        MyToast.toastShow(PrinterSetUpAct.this, "请先设置机型！");
                        return;
                    }
                }

                // The two model branches build identical extras and differ only in the activity
                // they start.
                if ("佳博".equals(setupModelName)) {
                    if (TextUtils.isEmpty(macName) || TextUtils.isEmpty(macAddress)) {
                        MyToast.toastShow(PrinterSetUpAct.this, "请配对、连接对应厂家的打印机！");
                        return;
                    }
                    // Keeps the last 17 characters, the length of a colon-separated address such
                    // as AA:BB:CC:DD:EE:FF. A value of exactly 17 characters passes through whole,
                    // and a shorter one makes substring throw.
                    String address = macAddress.substring(macAddress.length() - 17);
                    Intent mintent = new Intent(PrinterSetUpAct.this, GPrinterAct.class);
                    mintent.putExtra("extra_device_name", macName);
                    mintent.putExtra("extra_device_address", address);
                    if (ToolUtils.isNull(extraJson)) {
                        mintent.putExtra("extra_json", testJson);
                    } else {
                        mintent.putExtra("extra_json", extraJson);
                    }
                    // extra_test is true on every launch from this screen, whether the receipt is
                    // testJson or the caller's JSON.
                    mintent.putExtra("extra_test", true);
                    startActivity(mintent);
                } else if ("芯烨".equals(setupModelName)) {
                    if (TextUtils.isEmpty(macName) || TextUtils.isEmpty(macAddress)) {
                        MyToast.toastShow(PrinterSetUpAct.this, "请配对、连接对应厂家的打印机！");
                        return;
                    }
                    String address = macAddress.substring(macAddress.length() - 17);
                    Intent mintent = new Intent(PrinterSetUpAct.this, XinYeTscAct.class);
                    mintent.putExtra("extra_device_name", macName);
                    mintent.putExtra("extra_device_address", address);
                    if (ToolUtils.isNull(extraJson)) {
                        mintent.putExtra("extra_json", testJson);
                    } else {
                        mintent.putExtra("extra_json", extraJson);
                    }
                    mintent.putExtra("extra_test", true);
                    startActivity(mintent);
                } else {
                    MyToast.toastShow(PrinterSetUpAct.this, "未设置机型！");
                }
            }
        });
        tvSearchNewDevices = findViewById(R.id.tvSearchNewDevices);
        tvSearchNewDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String setupModelName = SharedUtils.getString(PrinterSetUpAct.this, "setup_model_name", "");
                // A model must be chosen before a search can start.
                if (TextUtils.isEmpty(setupModelName)) {
                    MyToast.toastShow(PrinterSetUpAct.this, "未设置机型！");
                    return;
                }
                // Each search starts with a fresh list and adapter, and with bleList cleared, so
                // results from an earlier scan are dropped and devices seen before are shown again.
                bleList.clear();
                // Replaces the unbonded list and its adapter, so positions from pair clicks index
                // the list built during this search.
                initUnBondedDevicesList();
                permissionLocation();
            }
        });
    }

    private void initBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 如果 mBluetoothAdapter 为null, 手机不支持蓝牙
        if (mBluetoothAdapter == null) {
            MyToast.toastShow(this, "设备不支持蓝牙功能");
        } else {
            // When there is no adapter this branch is skipped, and the bonded list and its adapter
            // are never created.
            initBondedDevicesList();
        }
    }

    /**
     * Action that other code can broadcast to make the bonded adapter refresh its rows; initData
     * registers the receiver with exactly this string.
     */
    public static String ACTION_REFRESH_INTENT = "action.refreshIntent";
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_REFRESH_INTENT)) {
                // Only the adapter is told to refresh; bondedDevicesList is not queried again
                // here.
                bondedDevicesAdapter.setRefresh();
            }
        }
    };

    /**
     * Source of the bonded-device list through queryHistoryDevices, used at startup, before scans
     * and after bonding.
     */
    BluetoothInfo bluetoothInfo = new BluetoothInfo();

    /**
     * 初始化已经配对好的设备
     */
    private void initBondedDevicesList() {
        bondedDevicesList = bluetoothInfo.queryHistoryDevices(mBluetoothAdapter);
        bondedDevicesAdapter = new BondedDevicesAdapter(this, bondedDevicesList);
        lvBondedDevices.setAdapter(bondedDevicesAdapter);
        bondedDevicesAdapter.setOnDelClickListener(new BondedDevicesAdapter.OnDelClickListener() {
            @Override
            public void onDelClick(int position) {
                // Stopping the scan also removes the timeout, so discoveryReciever, if registered,
                // stays registered and still receives the bond-state change this deletion causes.
                stopSearthBltDevice();
                // Turns the row's stored address into a BluetoothDevice; getRemoteDevice rejects a
                // string that is not a valid address.
                BluetoothDevice btDevice = mBluetoothAdapter.getRemoteDevice(bondedDevicesList.get(position).getBluetootAddress());
                // removeBond reports success as a boolean. Only on true are the saved address and
                // name cleared, the row removed and the label switched to the set-up-again prompt
                // in the fail color; otherwise only a failure toast is shown.
                if (BluetoothUtils.removeBond(btDevice.getClass(), btDevice)) {
                    SharedUtils.putString(PrinterSetUpAct.this, "sharedMacAddress", "");
                    SharedUtils.putString(PrinterSetUpAct.this, "sharedMacName", "");
                    bondedDevicesList.remove(position);
                    bondedDevicesAdapter.setChange(bondedDevicesList);
                    tvSetUpModelName.setText("请重新设置");
                    tvSetUpModelName.setTextColor(getResources().getColor(R.color.app_fail));
                    MyToast.toastShow(PrinterSetUpAct.this, "删除成功！");
                } else {
                    MyToast.toastShow(PrinterSetUpAct.this, "删除失败！");
                }
            }
        });
        bondedDevicesAdapter.setOnConnectClickListener(new BondedDevicesAdapter.OnConnectClickListener() {
            @Override
            public void onConnectClick(int position) {
                stopSearthBltDevice();
                // The model saved at click time picks the print activity; the row's name and its
                // address trimmed to 17 characters are passed the same way as in the test-print
                // button.
                String setupModelName = SharedUtils.getString(PrinterSetUpAct.this, "setup_model_name", "");
                if ("佳博".equals(setupModelName)) {
                    String address = bondedDevicesList.get(position).getBluetootAddress();
                    String deviceAddress = address.substring(address.length() - 17);
                    Intent intent = new Intent(PrinterSetUpAct.this, GPrinterAct.class);
                    intent.putExtra("extra_device_name", bondedDevicesList.get(position).getBluetootName());
                    intent.putExtra("extra_device_address", deviceAddress);
                    if (ToolUtils.isNull(extraJson)) {
                        intent.putExtra("extra_json", testJson);
                    } else {
                        intent.putExtra("extra_json", extraJson);
                    }
                    intent.putExtra("extra_test", true);
                    startActivity(intent);
                } else if ("芯烨".equals(setupModelName)) {
                    String address = bondedDevicesList.get(position).getBluetootAddress();
                    String deviceAddress = address.substring(address.length() - 17);
                    Intent intent = new Intent(PrinterSetUpAct.this, XinYeTscAct.class);
                    intent.putExtra("extra_device_name", bondedDevicesList.get(position).getBluetootName());
                    intent.putExtra("extra_device_address", deviceAddress);
                    if (ToolUtils.isNull(extraJson)) {
                        intent.putExtra("extra_json", testJson);
                    } else {
                        intent.putExtra("extra_json", extraJson);
                    }
                    intent.putExtra("extra_test", true);
                    startActivity(intent);
                } else {
                    MyToast.toastShow(PrinterSetUpAct.this, "未设置机型！");
                }
            }
        });
    }

    /**
     * Socket created in attemptPair; this class only creates it and calls isConnected on it.
     */
    BluetoothSocket bluetoothSocket;

    /**
     * 初始化扫描到的设备，在去配对
     */
    private void initUnBondedDevicesList() {
        // A new empty list for each search, filled by discoveryReciever as devices are found.
        unBondedDevicesList = new ArrayList<>();
        unBondedDevicesAdapter = new UnBondedDevicesAdapter(this);
        lvUnBondedDevices.setAdapter(unBondedDevicesAdapter);
        unBondedDevicesAdapter.setOnPairClickListener(new UnBondedDevicesAdapter.OnPairClickListener() {
            @Override
            public void onPairClick(int position) {
                // Stopping the scan removes the 10-second timeout, which would otherwise
                // unregister discoveryReciever and lose the ACTION_BOND_STATE_CHANGED broadcasts
                // that report this pairing.
                stopSearthBltDevice();
                String setupModelName = SharedUtils.getString(PrinterSetUpAct.this, "setup_model_name", "");
                String address = unBondedDevicesList.get(position).getBluetootAddress();
                String macaddress = address.substring(address.length() - 17);
                String name = unBondedDevicesList.get(position).getBluetootName();
                BluetoothDevice btDev = mBluetoothAdapter.getRemoteDevice(unBondedDevicesList.get(position).getBluetootAddress());
                // Compares full addresses with the bonded list; a match shows the already-paired
                // toast and no bond is attempted.
                if (bondedDevicesList != null) {
                    for (int i = 0; i < bondedDevicesList.size(); i++) {
                        if (bondedDevicesList.get(i).getBluetootAddress().equals(unBondedDevicesList.get(position).getBluetootAddress())) {
                            MyToast.toastShow(PrinterSetUpAct.this, "已经配对过！");
                            return;
                        }
                    }
                }
                attemptPair(btDev);
            }
        });
    }

    /**
     * Creates an RFCOMM socket for the device, then asks for bonding; the bonding outcome arrives
     * later as broadcasts handled by discoveryReciever.
     */
    private void attemptPair(BluetoothDevice btDev) {
        try {
            if (Build.VERSION.SDK_INT < 15) {
                bluetoothSocket = btDev.createInsecureRfcommSocketToServiceRecord(uuid);
            } else {
                bluetoothSocket = btDev.createRfcommSocketToServiceRecord(uuid);
            }
        } catch (IOException e) {
            // An IOException is only logged, and bluetoothSocket keeps whatever value it held
            // before.
            e.printStackTrace();
        }
        // Bonding starts only for a device with no bond; a device that is already bonding or
        // bonded is left as it is.
        if (btDev.getBondState() == BluetoothDevice.BOND_NONE) {
            if (BluetoothUtils.createBond(btDev.getClass(), btDev)) {
                bluetoothSocket.isConnected();
            }
        }
    }

    BluetoothSocket connSocket;

    /**
     * Connects on background threads. The first thread gets createRfcommSocket through reflection
     * with channel 1 and waits 500 ms, then a second thread calls connect, which blocks.
     * Reflection and IO errors are only logged.
     */
    public void conn(final BluetoothDevice btDev) {
        Thread connectTask = new Thread() {
            public void run() {
                super.run();
                try {
                    connSocket = (BluetoothSocket) btDev.getClass()
                            .getDeclaredMethod("createRfcommSocket",
                                    new Class[]{int.class}).invoke(btDev, 1);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                try {
                    sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                new Thread() {
                    public void run() {
                        super.run();
                        try {
                            connSocket.connect();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }.start();
            }
        };
        connectTask.start();
    }

    /**
     * 权限位置
     */
    private void permissionLocation() {
        if (Build.VERSION.SDK_INT >= 6.0) {
            // Without ACCESS_FINE_LOCATION the receiver is not registered here; the permission
            // request runs asynchronously, and onRequestPermissionsResult registers the receiver
            // if the user grants it.
            if (ContextCompat.checkSelfPermission(PrinterSetUpAct.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Shows a toast telling the user to enable the permission in settings when they
                // refused it before; the request still follows.
                if (ActivityCompat.shouldShowRequestPermissionRationale(PrinterSetUpAct.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    MyToast.toastShow(PrinterSetUpAct.this, "您已经拒绝过一次,请在设置中打开");
                }
                ActivityCompat.requestPermissions(PrinterSetUpAct.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_BLUETOOTH_LOCATION);
            } else {
                registerReceiver(discoveryReciever, IntentFilter());
            }
        } else {
            registerReceiver(discoveryReciever, IntentFilter());
        }
        // openBluetooth runs in every branch straight away, whether or not the receiver has been
        // registered yet.
        openBluetooth();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request code is handled. A refusal leaves the receiver unregistered
        // for this search, so found devices are not listed.
        if (requestCode == PERMISSION_BLUETOOTH_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //已经同意
                registerReceiver(discoveryReciever, IntentFilter());
            }
        }
    }

    /**
     * Linear scan over bleList by address. btMacAddress must not be null, because equals is called
     * on it.
     */
    public boolean isAddressExist(String btMacAddress) {
        for (BluetoothDevice bluetoothDevice : bleList) {
            String devBtMacAddress = bluetoothDevice.getAddress();
            if (btMacAddress.equals(devBtMacAddress)) {
                return true;
            }
        }
        return false;
    }

    private void openBluetooth() {
        // With Bluetooth on, it refreshes the bonded list, starts discovery, greys out the
        // buttons, shows the progress bar and posts the timeout for 1000 * 10 = 10000 ms.
        if (mBluetoothAdapter.isEnabled()) {
            bondedDevicesList = bluetoothInfo.queryHistoryDevices(mBluetoothAdapter);
            bondedDevicesAdapter.setChange(bondedDevicesList);
            mBluetoothAdapter.startDiscovery();//搜索蓝牙设备
            setEnabled(false, R.color.gray);
            prSearch.setVisibility(View.VISIBLE);
            handlerdelay.postDelayed(searchbleRunnable, 1000 * 10);
        } else {
            // With Bluetooth off, it asks the user to enable it with request code 100, and
            // discovery is not started in this call.
            Intent setBtOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            setBtOn.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivityForResult(setBtOn, 100);
        }
    }

    /**
     * 停止扫描
     */
    public void stopSearthBltDevice() {
        // Unlike the timeout, this leaves discoveryReciever registered, so bond-state broadcasts
        // keep arriving after a manual stop. The null checks let it run even when the views or the
        // adapter were never set up.
        setEnabled(true, R.color.functionFont);
        if (prSearch != null) {
            prSearch.setVisibility(View.GONE);
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();//停止搜索周围的蓝牙设备
        }
        if (handlerdelay != null) {
            handlerdelay.removeCallbacks(searchbleRunnable);
        }
    }

    private Runnable searchbleRunnable = new Runnable() {
        @Override
        public void run() {
            // Unregistering ends listing for this search and also stops bond-state handling until
            // the next search registers the receiver again.
            if (discoveryReciever != null) {
                try {
                    unregisterReceiver(discoveryReciever);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mBluetoothAdapter.cancelDiscovery();
            setEnabled(true, R.color.functionFont);
            prSearch.setVisibility(View.GONE);
            MyToast.toastShow(PrinterSetUpAct.this, "停止搜索");
        }
    };
    /**
     * Pairing-request action added to the scan filter; onReceive has no branch for it, or for
     * discovery-finished and state-changed, so those broadcasts are received and ignored.
     */
    private String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";

    //扫描蓝牙
    private final BroadcastReceiver discoveryReciever = new BroadcastReceiver() {
        // Handles two of the five actions in the filter: found devices are added to the unbonded
        // list, and bond-state changes are shown as toasts and refresh the bonded list.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //发现远程设备的广播
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                externalBluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Each address is listed once per search. A device with a null name is neither
                // listed nor added to bleList, so it can still be listed by a later ACTION_FOUND
                // that carries a name.
                if (!isAddressExist(externalBluetoothDevice.getAddress())) {
                    if (null != externalBluetoothDevice.getName()) {
                        bluetootInfoBean = new BluetootInfoBean();
                        bluetootInfoBean.setBluetootName(externalBluetoothDevice.getName());
                        bluetootInfoBean.setBluetootAddress(externalBluetoothDevice.getAddress());
                        unBondedDevicesList.add(bluetootInfoBean);
                        unBondedDevicesAdapter.setChange(unBondedDevicesList);
                        bleList.add(externalBluetoothDevice);
                    }
                }
                // 远程发现的蓝牙绑定状态发生改变BluetoothDevice.ACTION_BOND_STATE_CHANGED
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                externalBluetoothDevice = intent.getParcelableExtra(
                        BluetoothDevice.EXTRA_DEVICE);
                // dimissDialog is called for every bond-state change, before the state is
                // examined.
                dimissDialog();
                switch (externalBluetoothDevice.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        Log.d("TAG", "正在配对......");
                        MyToast.toastShow(PrinterSetUpAct.this, "正在配对...");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d("TAG", "配对成功");
                        MyToast.toastShow(PrinterSetUpAct.this, "配对成功!");
                        // Created here on first need because onDestroy sets it to null.
                        if (handler == null) {
                            handler = new Handler();
                        }
                        // One second after BOND_BONDED the bonded devices are queried again and
                        // redrawn; the null checks keep this from running against fields that were
                        // never created.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dimissDialog();
                                if (bluetoothInfo != null && mBluetoothAdapter != null && bondedDevicesAdapter != null) {
                                    bondedDevicesList = bluetoothInfo.queryHistoryDevices(mBluetoothAdapter);
                                    bondedDevicesAdapter.setChange(bondedDevicesList);
                                }
                            }
                        }, 1000);
                        break;
                    // Losing or cancelling a bond is only logged; the bonded list is not refreshed
                    // here.
                    case BluetoothDevice.BOND_NONE:
                        Log.d("TAG", "取消配对|未配对");
                        break;
                    default:
                        break;
                }
            }
        }
    };


    //设置按钮是否可用
    private void setEnabled(boolean enable, int ColorId) {
        // Enables or disables the search and test-print buttons together and recolors both; a scan
        // uses gray and a stop uses functionFont.
        tvSearchNewDevices.setEnabled(enable);
        tvSearchNewDevices.setTextColor(getResources().getColor(ColorId));
        tvTestPrinting.setEnabled(enable);
        tvTestPrinting.setTextColor(getResources().getColor(ColorId));
    }

    /**
     * Shares its name with the IntentFilter class; each call builds a new filter, which
     * discoveryReciever is registered with.
     */
    private IntentFilter IntentFilter() {
        // 注册广播接收者，监听扫描到的新设备
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(ACTION_PAIRING_REQUEST);
        return filter;
    }

}
