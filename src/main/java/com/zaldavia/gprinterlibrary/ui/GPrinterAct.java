/*
 * Shows a Bluetooth receipt-printer screen, parses the order JSON passed in the Intent, connects
 * to the printer at the given MAC address and prints a label built from that data. The UI wiring
 * and parsing run on the main thread, while connecting and sending run on worker threads, which
 * report back through broadcasts and mHandler. The order of events is initData, then analysisJson,
 * then openPort. An action_connect_state broadcast with CONN_STATE_CONNECTED calls
 * startPrintLabel, which hands sendLabel to the thread pool. sendLabel builds the label through
 * createTemplate from topList, serviceList and bottomList. Extra copies are sent one per
 * printer-state broadcast while extra_counts is above zero.
 */
package com.zaldavia.gprinterlibrary.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;
import com.zaldavia.gprinterlibrary.R;
import com.zaldavia.gprinterlibrary.bean.testdata.PrintingBottomBean;
import com.zaldavia.gprinterlibrary.bean.testdata.PrintingServiceListBean;
import com.zaldavia.gprinterlibrary.bean.testdata.PrintingTopBean;
import com.zaldavia.gprinterlibrary.bean.testdata.ResponseBean;
import com.zaldavia.gprinterlibrary.bean.testdata.TestBean;
import com.zaldavia.gprinterlibrary.gp.DeviceConnFactoryManager;
import com.zaldavia.gprinterlibrary.gp.PrinterCommand;
import com.zaldavia.gprinterlibrary.gp.ThreadPool;
import com.zaldavia.gprinterlibrary.utils.BluetoothUtils;
import com.zaldavia.gprinterlibrary.utils.MyToast;
import com.zaldavia.gprinterlibrary.utils.SharedUtils;
import com.zaldavia.gprinterlibrary.utils.ToolUtils;
import com.zaldavia.gprinterlibrary.widget.CustomTitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;

/**
 * 小票打印
 */
public class GPrinterAct extends BaseBluetoothAct {

    private Button btnStartPrintLabel;
    private CustomTitleView ctvGPTitle;
    private TextView tvDevicesMac;
    private ImageView imgState;
    private TextView tvPrintingType;
    private TextView tvConnState;

    /**
     * Message codes for mHandler, sent from pool threads that need a toast shown on the main
     * thread.
     */
    private static final int CONN_PRINTER = 0x12;
    private static final int PRINTER_COMMAND_ERROR = 0x008;
    private static final int CONN_STATE_DISCONN = 0x007;
    /**
     * Raw byte sequences that openBluetooth sends as they are, esc to ESC-mode printers and tsc to
     * TSC-mode printers.
     */
    private byte[] esc = {0x10, 0x04, 0x02};
    private byte[] tsc = {0x1b, 0x21, 0x3f};
    /**
     * Index into the shared DeviceConnFactoryManager array, used both to build the connection and
     * to look it up, and compared with the id carried by connect-state broadcasts.
     */
    private int printerId = 0;
    /**
     * Number of extra label copies still to print; each printer-state broadcast spends one, so 0
     * means only the first label.
     */
    private int extra_counts = 0;
    private String extra_device_name, extra_device_address;
    private int extra_print_type = -1;
    /**
     * Raw order JSON from the Intent, parsed once by analysisJson into the three lists below.
     */
    private String extra_json = null;
    private boolean isTest = false;//测试模式

    /**
     * Filled once by analysisJson and read again by createTemplate on every sendLabel, so repeated
     * copies show the same content.
     */
    private List<PrintingTopBean> topList = new ArrayList<>();
    private List<PrintingServiceListBean> serviceList = new ArrayList<>();
    private List<PrintingBottomBean> bottomList = new ArrayList<>();
    PrintingServiceListBean.PrintingItemBean printingItemBean;
    PrintingServiceListBean serviceListBean;

    private ThreadPool threadPool;
    private Thread mThread;

    @Override
    protected void onStart() {
        super.onStart();
        // Registration runs on its own thread, and onStop joins whatever thread mThread then
        // refers to before unregistering.
        mThread = new Thread() {
            @Override
            public void run() {
                super.run();
                IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
                filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);//usb断开连接
                filter.addAction("action_query_printer_state");//查询打印机状态
                filter.addAction("action_connect_state");//查询连接状态,连接成功或者連接失敗
                // From API 33 on a receiver must declare whether it is exported, so the flag form
                // is used there and the older two-argument call elsewhere.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);//动态注册广播
                } else {
                    registerReceiver(receiver, filter);//动态注册广播
                }
            }
        };
        mThread.start();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The registering thread is waited for, so the receiver it registers is unregistered here
        // and not left registered when the screen is left at once.
        try {
            mThread.join();
            if (receiver != null) {
                unregisterReceiver(receiver);//反註冊
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes every printer port opened through DeviceConnFactoryManager, not only the one at
        // printerId.
        super.onDestroy();
        dimissDialog();//关闭dialog框
        DeviceConnFactoryManager.closeAllPort();
        if (mThread != null) {
            mThread = null;
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_gprinter;
    }

    @Override
    public void initData() {
        checkNet();//检查网络状态
        initView();
        // Views are bound before the extras are read because the text views are filled just below.
        Intent intent = getIntent();
        extra_counts = intent.getIntExtra("extra_counts", 0);//默认为0
        extra_device_name = intent.getStringExtra("extra_device_name");//蓝牙设备名称
        extra_device_address = intent.getStringExtra("extra_device_address");//蓝牙设备地址
        extra_json = intent.getStringExtra("extra_json");//json数据
        isTest = intent.getBooleanExtra("extra_test", false);//测试模式
        // Without a MAC address nothing can be connected, so the screen closes before parsing or
        // connecting.
        if (ToolUtils.isNull(extra_device_address)) {
            MyToast.toastShow(this, "蓝牙Mac为空!");
            finish();
            return;
        }

        tvPrintingType.setText("厂商名称：" + SharedUtils.getString(this, "setup_model_name", "未知类型"));
        tvDevicesMac.setText("设备MAC：" + extra_device_address);
        analysisJson();//解析json数据
    }


    private void initView() {
        //标题栏
        ctvGPTitle = (CustomTitleView) findViewById(R.id.ctvGPTitle);
        ctvGPTitle.setAppTitle("小票打印");
        ctvGPTitle.setOnLeftButtonBackClickListener(new CustomTitleView.OnLeftBackClickListener() {
            @Override
            public void onLeftButtonBackClick(View view) {
                finish();
            }
        });
        //正文
        tvDevicesMac = (TextView) findViewById(R.id.tvDevicesMac);
        imgState = (ImageView) findViewById(R.id.imgState);
        tvPrintingType = (TextView) findViewById(R.id.tvPrintingType);
        tvConnState = (TextView) findViewById(R.id.tvConnState);
        btnStartPrintLabel = (Button) findViewById(R.id.btnStartPrintLabel);
        btnStartPrintLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPrintLabel();
            }
        });
    }

    /**
     * 解析json
     */
    public void analysisJson() {
        // Only real mode requires JSON. In test mode with no JSON there is nothing to parse and the
        // printer is connected all the same. A bad payload ends with the parse-failure toast and no
        // connection attempt.
        if (!isTest) {//检查json是否为空
            if (ToolUtils.isNull(extra_json)) {
                dimissDialog();
                MyToast.toastShow(this, "无数据，测试请点击测试按钮！");
                return;
            }
        } else if (ToolUtils.isNull(extra_json)) {
            openPort(extra_device_address);
            return;
        }
        try {
            // Parses into ResponseBean<TestBean>; a null list or a wrong shape throws inside this
            // try and ends in the parse-failure toast instead of a crash.
            ResponseBean responseBean = new Gson().fromJson(extra_json, new TypeToken<ResponseBean<TestBean>>() {
            }.getType());
            for (PrintingTopBean beans : ((TestBean) responseBean.getReturnObject()).getTop()) {
                topList.add(beans);
            }
            for (PrintingServiceListBean sublistBeans : ((TestBean) responseBean.getReturnObject()).getServiceList()) {
                serviceList.add(sublistBeans);
            }
            for (PrintingBottomBean bottomBeans : ((TestBean) responseBean.getReturnObject()).getBottom()) {
                bottomList.add(bottomBeans);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyToast.toastShow(this, "数据解析失败！");
            return;
        }
        //连接打印机
        openPort(extra_device_address);
    }

    /**
     * 连接打印机
     *
     * @param address 地址
     */
    private void openPort(String address) {
        // Configures a Bluetooth connection for slot printerId; the port is opened afterwards by
        // fetching that slot from the shared array.
        new DeviceConnFactoryManager.Build().setId(printerId).setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH).setMacAddress(address).build();
        // The port is opened off the main thread; its result comes back as action_connect_state
        // broadcasts handled by receiver.
        mThread = new Thread() {
            @Override
            public void run() {
                super.run();
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].openPort();//连接机器
            }
        };
        mThread.start();
    }


    /**
     * In real mode printing needs JSON, while in test mode it goes ahead even with empty lists,
     * which then print only the separator line.
     */
    private void startPrintLabel() {
        //先检查数据再考虑是不是要打印
        if (!isTest) {//检查json是否为空
            if (ToolUtils.isNull(extra_json)) {
                MyToast.toastShow(this, "无数据，测试请点击测试按钮！");
                return;
            } else {
                //有数据开始连接
                lianJie();
            }
        } else {//调试模式直接打印
            lianJie();
        }
    }

    private void lianJie() {
        // The check and the send run on a pool thread, and any toast goes back through mHandler.
        threadPool = ThreadPool.getInstantiation();
        threadPool.addTask(new Runnable() {
            @Override
            public void run() {
                // A missing or unconnected manager gives the connect-first toast; a connected one
                // that is not in TSC mode gives the wrong-command toast, and only TSC mode reaches
                // sendLabel.
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getConnState()) {
                    if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getCurrentPrinterCommand() == PrinterCommand.TSC) {
                        sendLabel();//发送标签
                    } else {
                        mHandler.obtainMessage(PRINTER_COMMAND_ERROR).sendToTarget();//线程间通信handle
                    }
                } else {
                    mHandler.obtainMessage(CONN_PRINTER).sendToTarget();//线程间通信handle
                }
            }
        });
    }

    /**
     * 指令集合
     */
    void sendLabel() {
        // Builds one TSC label: setup commands, then the text from createTemplate, then size,
        // print, beep and drawer commands, in that order.
        LabelCommand tsc = new LabelCommand();
        tsc.addGap(0);// 设置标签之间的间隙
        tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向
        tsc.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.ON);
        tsc.addReference(0, 0);// 设置原点坐标
        tsc.addTear(EscCommand.ENABLE.ON); // 撕纸模式开启
        tsc.addCls();// 清除打印缓冲区，清除图像缓冲区，将尺寸、间隙、定位等恢复为初始值
        // If createTemplate throws, heightpx stays 0 and the size below becomes 56 by 9.
        int heightpx = 0;
        try {
            heightpx = createTemplate(tsc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Height comes from the content. With 20 lines, heightpx is 20*26=520, and 520/8+9 gives
        // 74; with empty lists it is 26, so 26/8+9 gives 12.
        tsc.addSize(56, heightpx / 8 + 9); // 设置标签尺寸，按照实际尺寸设置
        tsc.addPrint(1, 1); // 打印标签：第一个参数：设置整体输出打印的份数。第二个参数：重复打印；“1”表示打印一次，“2”表示打印两次，以此类推
        tsc.addSound(2, 100); // 打印标签后 蜂鸣器响
        tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);
        Vector<Byte> datas = tsc.getCommand(); // 获取铠装好的标签数据
        // 发送标签
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] == null) {
            return;
        }
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].sendDataImmediately(datas);
    }

    /**
     * Layout units used by createTemplate: a 26-dot row height, a left column at x=10 and a right
     * column at x=200.
     */
    int defaultSpacing_x = 10;//每行默认x间距
    int defaultSpacing_y = 26;//每行默认y间距
    int defaultSpacing_x_right = 200;//右列x坐标

    /**
     * 生成标签内容
     *
     * @return 内容总高度
     */
    private int createTemplate(LabelCommand tsc) throws JSONException {
        // textLine holds the index of the last row used; each addText call returns the index of
        // its final row, which is one more when it wrapped.
        int textLine = 0;

        for (int i = 0; i < topList.size(); i++) {
            PrintingTopBean topBean = topList.get(i);
            // The first top title is placed at x=110 on row 1 and followed by three blank rows.
            // With two titles, the first ends at row 1, the second goes to row 5, and the equals
            // line goes to row 6.
            if (i == 0) {
                textLine = addText(tsc, 110, defaultSpacing_y, topBean.getTitle(), textLine + 1);
                textLine = textLine + 3;
            } else {
                textLine = addText(tsc, defaultSpacing_x, defaultSpacing_y, topBean.getTitle(), textLine + 1);
            }
        }
        textLine = textLine + 1;//定位加1
        addDengHao(tsc, defaultSpacing_x, defaultSpacing_y, textLine);//===========

        for (int i = 0; i < serviceList.size(); i++) {
            serviceListBean = serviceList.get(i);
            // Each group starts on a new row, with the title on the left and the description on
            // the right of that same row.
            textLine = textLine + 1;
            //描述
            int rowLine = textLine;
            textLine = addText(tsc, defaultSpacing_x, defaultSpacing_y * rowLine, serviceListBean.getDivisionTitle(), rowLine);
            // Math.max lets whichever column wrapped into a second row decide where the next row
            // starts, so the two columns never overlap.
            textLine = Math.max(textLine, addText(tsc, defaultSpacing_x_right, defaultSpacing_y * rowLine, serviceListBean.getDescribe(), rowLine));
            // Each item uses the same two-column row, with the abbreviation on the left and the
            // price text on the right.
            for (int j = 0; j < serviceListBean.getDataList().size(); j++) {
                printingItemBean = serviceListBean.getDataList().get(j);
                textLine = textLine + 1;
                //标题定位1
                rowLine = textLine;
                textLine = addText(tsc, defaultSpacing_x, defaultSpacing_y * rowLine, printingItemBean.getAbbreviation(), rowLine);
                //内容定位2
                textLine = Math.max(textLine, addText(tsc, defaultSpacing_x_right, defaultSpacing_y * rowLine, printingItemBean.getPriceExplanation(), rowLine));
            }
            // A dash line goes between groups only, not after the last group.
            if (i + 1 < serviceList.size()) {
                textLine = textLine + 1;
                addJianHao(tsc, defaultSpacing_x, defaultSpacing_y, textLine);//---------
            }
        }

        // Bottom titles go on consecutive rows at the left margin.
        for (int i = 0; i < bottomList.size(); i++) {
            PrintingBottomBean bottomBean = bottomList.get(i);
            textLine = addText(tsc, defaultSpacing_x, defaultSpacing_y, bottomBean.getTitle(), textLine + 1);
        }
        // Turns the last row index into dots, for example 20 rows times 26 gives 520.
        return textLine * defaultSpacing_y;
    }

    /**
     * Row height in dots; a row index n is printed at y = n * 26.
     */
    int normalHeight = 26;

    /***
     * 打印文字，过长时分两行输出
     *
     * @param tsc
     * @param text
     * @return 定位的序号从1开始
     */
    public int addText(LabelCommand tsc, int x, int num, String text, int textLinIndex) {
        // Row 1 is printed as it stands, with no null check and no wrapping.
        if (textLinIndex == 1) {
            tsc.addText(x, normalHeight * textLinIndex, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, text);
        } else if (!ToolUtils.isNull(text)) {
            // Text longer than 15 characters whose byte length from ToolUtils exceeds 30 is split.
            // The first 15 characters go on this row and the rest on the next, and that second
            // part is not wrapped again.
            if (text.length() > 15 && ToolUtils.getBytesLength(text) > 30) {
                String text1 = text.substring(0, 15);
                String text2 = text.substring(15, text.length());
                tsc.addText(x, normalHeight * textLinIndex, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, text1);
                textLinIndex = textLinIndex + 1;
                tsc.addText(x, normalHeight * textLinIndex, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, text2);
            } else {
                tsc.addText(x, normalHeight * textLinIndex, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, text);
            }
        }
        // For empty or null text past row 1 nothing is printed, but the row index is still
        // returned, so the caller leaves that row blank.
        return textLinIndex;
    }

    /***
     * 打印等号
     *
     * @param tsc
     */
    public void addDengHao(LabelCommand tsc, int x, int num, int textLinIndex) {
        // Full-width equals line printed at y = 26 times the row index; the caller has already
        // reserved that row.
        tsc.addText(x, normalHeight * textLinIndex, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "==================================");
        Log.d("addText", "============================" + textLinIndex + "y位置：" + textLinIndex * normalHeight);
    }

    /***
     * 打印减号
     *
     * @param tsc
     */
    public void addJianHao(LabelCommand tsc, int x, int num, int textLinIndex) {
        tsc.addText(x, normalHeight * textLinIndex, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "------------------------------");
        Log.d("addText", "---------------------------" + textLinIndex + "y位置：" + textLinIndex * normalHeight);
    }

    /**
     * ESC receipt sample: it requires a connected manager, then on a pool thread sends the sample
     * only in ESC mode and otherwise shows the wrong-command toast.
     */
    public void startPrint(View view) {
        if ((DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] == null) ||
                (!DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getConnState())) {
            MyToast.toastShow(this, "先连接机器!");
            return;
        }

        threadPool = ThreadPool.getInstantiation();
        threadPool.addTask(new Runnable() {
            @Override
            public void run() {
                //这里需要判断你使用的打印机支持的指令种类
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getCurrentPrinterCommand() == PrinterCommand.ESC) {
                    sendReceiptWithResponse();
                } else {
                    mHandler.obtainMessage(PRINTER_COMMAND_ERROR).sendToTarget();//线程间通信handle
                }
            }
        });
    }

    /**
     * Fixed demo receipt with text, a bitmap, a CODE128 barcode, a QR code and a drawer pulse. It
     * uses the manager without a null check and relies on startPrint having checked it.
     */
    void sendReceiptWithResponse() {
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addPrintAndFeedLines((byte) 3);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addText("Sample\n");
        esc.addPrintAndLineFeed();

        /* 打印文字 */
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);//设置打印左对齐
        esc.addText("Print text\n"); //打印文字
        esc.addText("Welcome to use SMARNET printer!\n"); //  打印文字
        // GBK is given so the Chinese text, traditional characters included, is encoded in a
        // charset the receipt printer reads.
        esc.addText("佳博智匯票據打印機\n", "GBK");
        esc.addPrintAndLineFeed();

        String message = "智汇";
        esc.addText(message);
        // Sets the motion units that the absolute-position calls below use, placing the next two
        // words at columns 6 and 10 on the same line.
        esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
        esc.addSetAbsolutePrintPosition((short) 6);
        esc.addText("网络");
        esc.addSetAbsolutePrintPosition((short) 10);
        esc.addText("设备");
        esc.addPrintAndLineFeed();


        /* 打印图片 */
        esc.addText("Print bitmap!\n"); //  打印文字
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.gprinter);
        // The bitmap is rasterised at a width of 384 dots.
        esc.addOriginRastBitImage(bitmap, 384, 0);

        /* 打印条形码 */
        esc.addText("Print code128\n"); //  打印文字
        esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);//设置条码可识别字符位置在条形码下方
        esc.addSetBarcodeHeight((byte) 60); //设置条形码高度为60点
        esc.addSetBarcodeWidth((byte) 1); //设置条形码单元宽度为1
        esc.addCODE128(esc.genCodeB("SMARNET")); // 打印Code128码
        esc.addPrintAndLineFeed();

        /*
         * QRCode命令打印 此命令只在支持QRCode命令打印的机型才能使用。 在不支持二维码指令打印的机型上，则需要发送二维条码图片
         */
        esc.addText("Print QRcode\n"); // 打印文字
        esc.addSelectErrorCorrectionLevelForQRCode((byte) 0x31); // 设置纠错等级
        esc.addSelectSizeOfModuleForQRCode((byte) 3);// 设置qrcode模块大小
        esc.addStoreQRCodeData("www.smarnet.cc");// 设置qrcode内容
        esc.addPrintQRCode();// 打印QRCode
        esc.addPrintAndLineFeed();

        /* 打印文字 */
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
        esc.addText("Completed!\r\n"); // 打印结束

        // 开钱箱
        esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) 255, (byte) 255);
        esc.addPrintAndFeedLines((byte) 8);
        esc.addQueryPrinterStatus();
        Vector<Byte> datas = esc.getCommand();//获取打印指令
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].sendDataImmediately(datas);
    }

    /**
     * 获取连接设备信息
     *
     * @return
     */
    private String getConnDeviceInfo() {
        String str = "";
        DeviceConnFactoryManager deviceConnFactoryManager = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId];
        if (deviceConnFactoryManager != null && deviceConnFactoryManager.getConnState()) {
            if ("USB".equals(deviceConnFactoryManager.getConnMethod().toString())) {
                str += "USB\n";
                str += "USB Name: " + deviceConnFactoryManager.usbDevice().getDeviceName();
            } else if ("WIFI".equals(deviceConnFactoryManager.getConnMethod().toString())) {
                str += "WIFI\n";
                str += "IP: " + deviceConnFactoryManager.getIp() + "\t";
                str += "Port: " + deviceConnFactoryManager.getPort();
            } else if ("BLUETOOTH".equals(deviceConnFactoryManager.getConnMethod().toString())) {
                str += "BLUETOOTH\n";
                str += "MacAddress: " + deviceConnFactoryManager.getMacAddress();
            } else if ("SERIAL_PORT".equals(deviceConnFactoryManager.getConnMethod().toString())) {
                str += "SERIAL_PORT\n";
                str += "Path: " + deviceConnFactoryManager.getSerialPortPath() + "\t";
                str += "Baudrate: " + deviceConnFactoryManager.getBaudrate();
            }
        }
        return str;
    }


    /**
     * 按当前指令类型发送esc或tsc指令
     */
    public void openBluetooth() {
        if ((DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] == null) ||
                (!DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getConnState())) {
            MyToast.toastShow(this, "请先连接打印机!");
            return;
        }
        ThreadPool.getInstantiation().addTask(new Runnable() {
            @Override
            public void run() {
                // The vector is sized for esc, but each branch only appends the bytes of its own
                // mode before sending.
                Vector<Byte> datas = new Vector<>(esc.length);
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getCurrentPrinterCommand() == PrinterCommand.ESC) {
                    for (int i = 0; i < esc.length; i++) {
                        datas.add(esc[i]);
                    }
                    DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].sendDataImmediately(datas);
                }
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getCurrentPrinterCommand() == PrinterCommand.TSC) {
                    for (int i = 0; i < tsc.length; i++) {
                        datas.add(tsc[i]);
                    }
                    DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].sendDataImmediately(datas);
                }
            }
        });
    }

    /**
     * Registered in onStart and unregistered in onStop. It turns USB, printer-state and connection
     * broadcasts into UI updates and print actions on the main thread.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.android.example.USB_PERMISSION"://处理USB权限
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED://判断是否为USB断开连接
                    MyToast.toastShow(GPrinterAct.this, "断开连接！");
                    btnStartPrintLabel.setEnabled(false);
                    imgState.setImageResource(R.mipmap.icon_app_fail);
                    dimissDialog();
                    break;
                case "action_query_printer_state"://查询打印机发送的广播
                    // Each printer-state broadcast prints one more copy while extra_counts is
                    // above 0. With extra_counts 2, the first two broadcasts each send a label and
                    // later ones do nothing. sendLabel runs here on the receiving thread, not on
                    // the pool.
                    if (extra_counts > 0) {
                        extra_counts--;
                        sendLabel();
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED://蓝牙断开时回调
                    mHandler.obtainMessage(CONN_STATE_DISCONN).sendToTarget();//线程间通信handle
                    break;
                case "action_connect_state"://连接状态
                    // The connect-state Intent carries the state and the slot id; -1 is the
                    // default for either when it is missing.
                    int state = intent.getIntExtra("state", -1);
                    int deviceId = intent.getIntExtra("id", -1);
                    switch (state) {
                        case DeviceConnFactoryManager.CONN_STATE_DISCONNECT://未连接
                            // Only the disconnect state is filtered by slot id; the other states
                            // update the UI whatever id they carry.
                            if (printerId == deviceId) {
                                tvConnState.setText("连接状态：未连接");
                                btnStartPrintLabel.setEnabled(false);
                                imgState.setImageResource(R.mipmap.icon_app_fail);
                                dimissDialog();//关闭弹框
                            }
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTING://连接中
                            tvConnState.setText("连接状态：连接中");
                            btnStartPrintLabel.setEnabled(false);
                            imgState.setImageResource(R.mipmap.icon_app_fail);
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_FAILED://连接失败
                            MyToast.toastShow(GPrinterAct.this, "连接失败！");
                            btnStartPrintLabel.setEnabled(false);
                            tvConnState.setText("连接状态：小票打印机连接失败！\n                 请重新连接");
                            tvConnState.setTextColor(getResources().getColor(R.color.app_fail));
                            imgState.setImageResource(R.mipmap.icon_app_fail);
                            dimissDialog();
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTED://连接成功
                            tvConnState.setText("小票打印机连接成功！");
                            btnStartPrintLabel.setEnabled(true);
                            imgState.setImageResource(R.mipmap.icon_app_success);
                            tvConnState.setTextColor(getResources().getColor(R.color.app_success));
                            dimissDialog();//关闭弹框
                            // On a successful connection the device is cached under the model name
                            // from SharedUtils. A refresh broadcast is sent so PrinterSetUpAct
                            // updates its menu, and then startPrintLabel begins printing without a
                            // button press.
                            BluetoothUtils.defaultCache(GPrinterAct.this, SharedUtils.getString(GPrinterAct.this, "setup_model_name", "未知类型"), extra_device_address, extra_device_name);
                            //刷新缓存列表
                            refreshIntent = new Intent();
                            refreshIntent.setAction(PrinterSetUpAct.ACTION_REFRESH_INTENT);//更新menu显示
                            sendBroadcast(refreshIntent);
                            //开始打印
                            startPrintLabel();
                    }
                    break;
                default:
                    break;
            }

        }
    };
    private Intent refreshIntent;


    /**
     * The Handler is created on the main thread with the activity, so toasts and port closing
     * posted from pool threads run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONN_PRINTER:
                    MyToast.toastShow(GPrinterAct.this, "请先连接打印机!");
                    break;
                case PRINTER_COMMAND_ERROR:
                    MyToast.toastShow(GPrinterAct.this, "请选择正确的打印机指令!");
                    break;
                case CONN_STATE_DISCONN:
                    // A Bluetooth disconnect closes the port of the printerId slot if that slot
                    // holds a manager.
                    if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] != null) {
                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].closePort(printerId);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
