/*
 * Drives a Bluetooth receipt print from JSON passed in the launching Intent. initData binds
 * PosprinterService; when the binding arrives, analysisJson fills topList, serviceList and
 * bottomList and calls connetBle. The success callback of connetBle enables the three print
 * buttons. Each button sets or keeps the line width LINE_BYTE_SIZE and calls startPrintLabel,
 * which sends the Pos80 byte commands built by initData(ArrayList) through the shared binder,
 * repeating until the extra copies are used up. A second path, startPrint with test, places the
 * same lists at TSC label coordinates.
 */
package com.zaldavia.gprinterlibrary.xinye;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldavia.gprinterlibrary.R;
import com.zaldavia.gprinterlibrary.bean.testdata.PrintingBottomBean;
import com.zaldavia.gprinterlibrary.bean.testdata.PrintingServiceListBean;
import com.zaldavia.gprinterlibrary.bean.testdata.PrintingTopBean;
import com.zaldavia.gprinterlibrary.bean.testdata.ResponseBean;
import com.zaldavia.gprinterlibrary.bean.testdata.TestBean;
import com.zaldavia.gprinterlibrary.ui.BaseBluetoothAct;
import com.zaldavia.gprinterlibrary.ui.PrinterSetUpAct;
import com.zaldavia.gprinterlibrary.utils.BluetoothUtils;
import com.zaldavia.gprinterlibrary.utils.MyToast;
import com.zaldavia.gprinterlibrary.utils.SharedUtils;
import com.zaldavia.gprinterlibrary.utils.TSCPrintingUtils;
import com.zaldavia.gprinterlibrary.utils.ToolUtils;
import com.zaldavia.gprinterlibrary.widget.CustomTitleView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.service.PosprinterService;
import net.posprinter.utils.DataForSendToPrinterPos80;
import net.posprinter.utils.DataForSendToPrinterTSC;

import org.json.JSONException;

public class XinYeTscAct extends BaseBluetoothAct {

    /**
     * Set only in conn.onServiceConnected. connetBle checks it for null, but lianJie, printText
     * and startPrint use it directly; the print buttons are enabled only after connectBtPort has
     * succeeded on it. Being static, it is shared by every instance of this activity.
     */
    public static IMyBinder binder;

    //绑定服务
    ServiceConnection conn = new ServiceConnection() {
        // On disconnection only a log entry and a toast are produced; binder keeps its last value.
        public void onServiceDisconnected(ComponentName name) {
            Log.e("disbinder", "disconnected");
            MyToast.toastShow(XinYeTscAct.this, "初始化服务失败！");
        }

        // Parsing starts here rather than in initData, so the data is read and the printer
        // connected only once the binder exists.
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (IMyBinder) service;
            Log.e("binder", "connected");
            analysisJson();
        }
    };

    private CustomTitleView ctvXinYeTitle;
    private TextView tvDevicesMac, tvPrintingType, tvConnState;
    private ImageView imgState;
    private Button btnStartPrintLabel, btnConnetBle;//打印文本,"连接蓝牙设备"

    /**
     * Set true by the connect success callback and false by its failure callback.
     */
    private boolean ISCONNECT = false;
    private String extra_device_name, extra_device_address;
    private Button btnJosn;
    /**
     * Copies still to print after the current one. lianJie decrements it after each successful
     * send and refills it from printing_extra_counts once it reaches zero.
     */
    private int extra_counts = 0;
    private String extra_json = null;
    private boolean isTest = false;
    /**
     * Connection attempts left. A failure retries only while this is above 1, so 2 allows one
     * automatic retry, i.e. at most two attempts while this instance lives, since nothing resets
     * it.
     */
    private int retryCouts = 2;
    private int printing_extra_counts = 0;//记录初始打印份数

    private List<PrintingTopBean> topList = new ArrayList<>();
    private List<PrintingServiceListBean> serviceList = new ArrayList<>();
    private List<PrintingBottomBean> bottomList = new ArrayList<>();
    /**
     * Shared loop variables: initData(ArrayList) and test overwrite these for each block and item
     * they lay out.
     */
    PrintingServiceListBean serviceListBean;
    PrintingServiceListBean.PrintingItemBean printingItemBean;
    private Button btnPrinter58, btnPrinter80;
    /**
     * Receipt line width in GB2312 bytes. printTwoData pads to it and the separator helpers pick
     * their line by it. The 58 button sets 30 and the 80 button 48, and the value stays for later
     * prints from any button.
     */
    private int LINE_BYTE_SIZE = 32;//可根据设备类型切换行大小

    /**
     * Dot coordinates for the TSC layout in test: left column x, row height, and right column x.
     */
    int defaultSpacing_x = 30;//默认x轴间距
    int defaultSpacing_y = 24;//默认y轴间距
    int defaultSpacing_x_right = 200;//默认x轴间距

    private Intent serviceIntent;
    private Intent refreshIntent;

    @Override
    public int setLayoutId() {
        return R.layout.activity_xin_hua_tsc;
    }

    @Override
    public void initData() {
        // initView must run first, since tvPrintingType and tvDevicesMac are filled below.
        checkNet();
        initView();
        Intent intent = getIntent();
        // A missing count reads as 0, which means a single print with no extra copies.
        extra_counts = intent.getIntExtra("extra_counts", 0);
        printing_extra_counts = extra_counts;
        extra_device_name = intent.getStringExtra("extra_device_name");
        extra_device_address = intent.getStringExtra("extra_device_address");
        extra_json = intent.getStringExtra("extra_json");
        isTest = intent.getBooleanExtra("extra_test", false);

        // Without a MAC the activity finishes before bindService, so no service is bound and
        // nothing else runs.
        if (ToolUtils.isNull(extra_device_address)) {
            MyToast.toastShow(this, "蓝牙Mac为空!");
            finish();
            return;
        }

        tvPrintingType.setText("厂商名称：" + SharedUtils.getString(this, "setup_model_name", "未知类型"));
        tvDevicesMac.setText("设备MAC：" + extra_device_address);

        serviceIntent = new Intent(this, PosprinterService.class);
        // BIND_AUTO_CREATE creates the service if needed. The binder arrives later in
        // conn.onServiceConnected, which continues the flow.
        bindService(serviceIntent, conn, BIND_AUTO_CREATE);

    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    protected void onDestroy() {

        // unbindService throws IllegalArgumentException when this instance never bound, as on the
        // early finish for an empty MAC; the catch absorbs that.
        super.onDestroy();
        dimissDialog();
        try {
            if (conn != null) {
                //断掉时候记得关掉服务，解绑服务,否则会出现泄漏
                unbindService(conn);
            }
        } catch (Exception e) {

        }


    }

    private void initView() {
        ctvXinYeTitle = (CustomTitleView) findViewById(R.id.ctvXinYeTitle);
        ctvXinYeTitle.setAppTitle("小票打印");
        ctvXinYeTitle.setOnLeftButtonBackClickListener(new CustomTitleView.OnLeftBackClickListener() {
            @Override
            public void onLeftButtonBackClick(View v) {
                finish();
            }
        });
        tvDevicesMac = (TextView) findViewById(R.id.tvDevicesMac);
        tvPrintingType = (TextView) findViewById(R.id.tvPrintingType);
        imgState = (ImageView) findViewById(R.id.imgState);
        tvConnState = (TextView) findViewById(R.id.tvConnState);
        btnStartPrintLabel = (Button) findViewById(R.id.btnStartPrintLabel);
        // All three print buttons start disabled and are enabled only in the connect success
        // callback, so no print runs before the printer is connected.
        btnStartPrintLabel.setEnabled(false);
        btnPrinter58 = (Button) findViewById(R.id.btnPrinter58);
        btnPrinter58.setEnabled(false);
        btnPrinter80 = (Button) findViewById(R.id.btnPrinter80);
        btnPrinter80.setEnabled(false);
        btnStartPrintLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPrintLabel();
            }
        });

        btnPrinter58.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The width is set before startPrintLabel, so printTwoData and the separators use
                // it in this print and in later ones.
                LINE_BYTE_SIZE = 30;
                startPrintLabel();
            }
        });
        btnPrinter80.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LINE_BYTE_SIZE = 48;
                startPrintLabel();
            }
        });


    }

    /**
     * 准备打印数据
     */
    public void analysisJson() {

        // In test mode the flow continues even when there is no JSON: with nothing to parse, the
        // printer is connected at once.
        if (!isTest && ToolUtils.isNull(extra_json)) {
            // Ends the flow here: no connection is attempted and the print buttons stay disabled.
            dimissDialog();
            MyToast.toastShow(this, "无数据，测试请点击测试按钮！");
            return;
        }
        if (ToolUtils.isNull(extra_json)) {
            connetBle();
            return;
        }

        try {
            Gson gson = new Gson();
            // The TypeToken subclass keeps the generic type ResponseBean<TestBean> at run time, so
            // Gson can build the nested beans.
            ResponseBean<TestBean> responseBean = gson.fromJson(extra_json,
                    new TypeToken<ResponseBean<TestBean>>() {
                    }.getType());
            // The lists are cleared first, so a new service connection does not add another copy
            // of the data.
            topList.clear();
            serviceList.clear();
            bottomList.clear();
            // A null section list makes the for-each throw NullPointerException, which the catch
            // below reports as a parse failure.
            for (PrintingTopBean printingTopBean : responseBean.getReturnObject().getTop()) {
                topList.add(printingTopBean);
            }
            for (PrintingServiceListBean printingServiceListBean : responseBean.getReturnObject().getServiceList()) {
                serviceList.add(printingServiceListBean);
            }
            for (PrintingBottomBean printingBottomBean : responseBean.getReturnObject().getBottom()) {
                bottomList.add(printingBottomBean);
            }


        } catch (Exception e) {
            e.printStackTrace();
            MyToast.toastShow(this, "数据解析失败！");
            // Returning here skips connetBle, so a parse failure leaves the printer unconnected.
            return;
        }
        connetBle();
    }


    /**
     * 连接蓝牙
     */
    private void connetBle() {
        if (TextUtils.isEmpty(extra_device_address)) {
            MyToast.toastShow(this, "未获取到蓝牙地址！");
            return;
        }

        // Without a binder this returns with no message; analysisJson, which calls this, runs from
        // onServiceConnected once the binder is set.
        if (binder == null) {
            return;
        }

        // connectBtPort reports through UiExecute: onsucess enables printing, and onfailed updates
        // the status and may retry.
        binder.connectBtPort(extra_device_address, new UiExecute() {
            @Override
            public void onsucess() {
                dimissDialog();
                ISCONNECT = true;
                MyToast.toastShow(XinYeTscAct.this, "连接成功");
                tvConnState.setText("连接状态：连接成功");
                imgState.setImageResource(R.mipmap.icon_app_success);
                tvConnState.setTextColor(getResources().getColor(R.color.app_success));
                btnStartPrintLabel.setEnabled(true);
                // Saves the model name, MAC and device name via BluetoothUtils.defaultCache, then
                // broadcasts PrinterSetUpAct.ACTION_REFRESH_INTENT so receivers of that action can
                // refresh.
                BluetoothUtils.defaultCache(XinYeTscAct.this, SharedUtils.getString(XinYeTscAct.this, "setup_model_name", "未知类型"), extra_device_address, extra_device_name);

                refreshIntent = new Intent();
                refreshIntent.setAction(PrinterSetUpAct.ACTION_REFRESH_INTENT);
                sendBroadcast(refreshIntent);

                btnPrinter80.setEnabled(true);
                btnPrinter58.setEnabled(true);
            }

            @Override
            public void onfailed() {
                dimissDialog();
                ISCONNECT = false;
                MyToast.toastShow(XinYeTscAct.this, "连接失败");
                tvConnState.setText("连接状态：小票打印机连接失败！\n                 请重新连接");
                tvConnState.setTextColor(getResources().getColor(R.color.app_fail));
                imgState.setImageResource(R.mipmap.icon_app_fail);
                // Trace with retryCouts 2: the first failure drops it to 1 and retries. On the
                // second failure 1 > 1 is false, so the attempts stop.
                if (retryCouts > 1) {
                    retryCouts--;
                    connetBle();
                }
            }
        });
    }


    /**
     * 开始打印
     */
    private void startPrintLabel() {
        // Outside test mode an empty JSON blocks printing. In test mode lianJie runs even with
        // empty lists, and the receipt then holds only the two '=' separators.
        if (!isTest) {
            if (ToolUtils.isNull(extra_json)) {
                MyToast.toastShow(this, "无数据，测试请点击测试按钮！");
                return;
            }
            lianJie();
        } else {
            lianJie();
        }
    }

    /**
     * 连续打印
     */
    private void lianJie() {
        // writeDataByYouself takes the ProcessData below to build the bytes and reports the result
        // to the UiExecute. On success it runs again via startPrintLabel while copies remain. With
        // extra_counts 2 the receipt prints three times, then the count is reset to 2 for the next
        // button press. A failure ends the chain with extra_counts left where it was.
        binder.writeDataByYouself(new UiExecute() {

            @Override
            public void onfailed() {
                MyToast.toastShow(XinYeTscAct.this, "打印失败！");
            }

            @Override
            public void onsucess() {
                if (extra_counts > 0) {
                    extra_counts--;
                    startPrintLabel();
                } else {
                    extra_counts = printing_extra_counts;
                }
            }
        }, new ProcessData() {
            @Override
            public List<byte[]> processDataBeforeSend() {

                ArrayList<byte[]> list = new ArrayList<>();

                // Resets the printer before the receipt so settings from a previous print do not
                // carry over.
                list.add(DataForSendToPrinterPos80.initializePrinter());

                // initData adds the receipt body to the same list, between the reset and the
                // closing feeds.
                try {
                    initData(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Three line feeds after the last line advance the paper past the printed text.
                list.add(DataForSendToPrinterPos80.printAndFeedLine());
                list.add(DataForSendToPrinterPos80.printAndFeedLine());
                list.add(DataForSendToPrinterPos80.printAndFeedLine());

                return list;
            }
        });
    }

    /**
     * Appends the receipt to datas in this order: top lines, an '=' separator, the service blocks
     * with '-' separators between them, another '=' separator, and the bottom lines, each followed
     * by a line feed. Text goes through StringUtils.strTobytes, so it is sent GBK-encoded. Returns
     * the list it was given.
     */
    private ArrayList<byte[]> initData(ArrayList<byte[]> datas) throws JSONException {

        if (topList != null && serviceList != null && bottomList != null) {
            for (int i = 0; i < topList.size(); i++) {
                PrintingTopBean printingTopBean = topList.get(i);
                // The first top entry is the centred title at character size 24 followed by a
                // blank line, then the normal size again. Later entries are left-aligned single
                // lines.
                if (i == 0) {
                    datas.add(DataForSendToPrinterPos80.initializePrinter());
                    datas.add(DataForSendToPrinterPos80.selectCharacterSize(24));
                    datas.add(DataForSendToPrinterPos80.selectAlignment(1));//打印数据居中
                    datas.add(StringUtils.strTobytes(printingTopBean.getTitle())); // 打印
                    datas.add(DataForSendToPrinterPos80.printAndFeedLine());
                    datas.add(DataForSendToPrinterPos80.printAndFeedLine());
                    datas.add(DataForSendToPrinterPos80.selectCharacterSize(0));//恢复正常字号
                } else {
                    datas.add(DataForSendToPrinterPos80.selectAlignment(0));//打印数据左对齐
                    datas.add(StringUtils.strTobytes(printingTopBean.getTitle())); // 打印
                    datas.add(DataForSendToPrinterPos80.printAndFeedLine());
                }
            }
            // The separator follows LINE_BYTE_SIZE. For a width other than 30, 32 or 48, empty
            // bytes are sent and only the feed prints.
            datas.add(StringUtils.strTobytes(mosaicSymbol(LINE_BYTE_SIZE))); // 打印马赛克
            datas.add(DataForSendToPrinterPos80.printAndFeedLine());

            // i runs from 1 so that the check after the items can recognise the last block.
            for (int i = 1; i <= serviceList.size(); i++) {
                serviceListBean = serviceList.get(i - 1);
                // Block heading: the division title on the left and the description on the right,
                // padded to the line width.
                datas.add(StringUtils.strTobytes(printTwoData(serviceListBean.getDivisionTitle(), serviceListBean.getDescribe())));
                datas.add(DataForSendToPrinterPos80.printAndFeedLine());
                //子项
                for (int ii = 1; ii <= serviceListBean.getDataList().size(); ii++) {
                    printingItemBean = serviceListBean.getDataList().get(ii - 1);
                    datas.add(StringUtils.strTobytes(printTwoData(printingItemBean.getAbbreviation(), printingItemBean.getPriceExplanation())));
                    datas.add(DataForSendToPrinterPos80.printAndFeedLine());
                }
                // Puts a '-' line only between blocks: with three blocks it follows the first and
                // second, not the third.
                if (i > 0 && i < serviceList.size()) {
                    datas.add(StringUtils.strTobytes(mosaicSymbol_(LINE_BYTE_SIZE))); // 打印马赛克
                    datas.add(DataForSendToPrinterPos80.printAndFeedLine());
                }
            }
            datas.add(StringUtils.strTobytes(mosaicSymbol(LINE_BYTE_SIZE))); // 打印马赛克
            datas.add(DataForSendToPrinterPos80.printAndFeedLine());

            for (int i = 0; i < bottomList.size(); i++) {
                PrintingBottomBean printingBottomBean = bottomList.get(i);
                datas.add(StringUtils.strTobytes(printingBottomBean.getTitle()));
                datas.add(DataForSendToPrinterPos80.printAndFeedLine());
            }


        }
        return datas;
    }

    /**
     * Pads with spaces so the right text ends at LINE_BYTE_SIZE bytes. Example at width 32: "服务"
     * is 4 bytes and "10元" is 4 bytes, so 24 spaces go between them and the line is 32 bytes. When
     * both texts together exceed the width the count is negative, no space is added, and the texts
     * touch.
     */
    public String printTwoData(String leftText, String rightText) {
        StringBuilder sb = new StringBuilder();

        int leftTextLength = getBytesLength(leftText);
        int rightTextLength = getBytesLength(rightText);
        sb.append(leftText);

        // 计算两侧文字中间的空格
        int marginBetweenMiddleAndRight = LINE_BYTE_SIZE - leftTextLength - rightTextLength;

        for (int i = 0; i < marginBetweenMiddleAndRight; i++) {
            sb.append(" ");
        }
        sb.append(rightText);
        return sb.toString();
    }

    /**
     * 按GB2312编码计算字节长度
     */
    private static int getBytesLength(String msg) {
        // A Chinese character in GB2312 counts 2 bytes and an ASCII character 1, the same widths
        // these characters have in the GBK bytes that StringUtils.strTobytes sends.
        return msg.getBytes(Charset.forName("GB2312")).length;
    }

    /**
     * TSC打印
     */

    private void printText() {

        // Sends one TSC label. sizeBydot, cls, text and print are merged into a single byte array,
        // so they go as one list entry; both callbacks do nothing.
        binder.writeDataByYouself(new UiExecute() {
            @Override
            public void onsucess() {

            }

            @Override
            public void onfailed() {

            }
        }, new ProcessData() {

            @Override
            public List<byte[]> processDataBeforeSend() {
                List<byte[]> list = new ArrayList<>();

                byte[] sizeBydot = DataForSendToPrinterTSC.sizeBydot(480, 240); // 标签纸点尺寸
                byte[] cls = DataForSendToPrinterTSC.cls();  //清除缓存
                byte[] text = DataForSendToPrinterTSC.text(10, 10, "1", 0, 2, 2, "123456"); //文本
                byte[] print = DataForSendToPrinterTSC.print(1); //打印第一个标签纸
                // The nesting keeps the command order: size first, then clear, text and print.
                byte[] bytes = StringUtils.byteMerger(StringUtils.byteMerger(StringUtils.byteMerger(sizeBydot, cls), text), print);
                list.add(bytes);

                return list;
            }


        });
    }


    /**
     * 开始打印x
     */
    private void startPrint() {

        // Builds a TSC label in this order: gap and clear first, then the text from test, then a
        // size command whose height comes from the last y that test returned, then print and a
        // sound command. Toasts report the outcome.
        binder.writeDataByYouself(new UiExecute() {
            @Override
            public void onsucess() {
                MyToast.toastShow(XinYeTscAct.this, "打印完成！");
            }

            @Override
            public void onfailed() {
                MyToast.toastShow(XinYeTscAct.this, "打印失败！");
            }
        }, new ProcessData() {
            @Override
            public List<byte[]> processDataBeforeSend() {
                ArrayList<byte[]> printData = new ArrayList<>();
                printData.add(DataForSendToPrinterTSC.gapBymm(0, 0));

                printData.add(DataForSendToPrinterTSC.cls());

                int nowLine = test(printData);

                //尺寸缩放，x宽度，y高度固定0,8为标准
                Log.d("TAG", "-------------->一共：" + printData.size());
                // Integer arithmetic on the result of test: with 240 returned, the height argument
                // is 240 / 8 + 9 = 39.
                printData.add(DataForSendToPrinterTSC.sizeBymm(56, nowLine / 8 + 9));
                printData.add(DataForSendToPrinterTSC.print(1));
                printData.add(DataForSendToPrinterTSC.sound(2, 100));
                return printData;
            }
        });
    }

    /**
     * y of the '=' divider under the top lines; test writes it and offsets the service rows from
     * it.
     */
    private int top_service_div = 0;

    /**
     * Adds TSC text commands for all three lists and returns the y of the last bottom row. Each
     * row's y is defaultSpacing_y times its row number plus the section offset. Example: three top
     * entries land at 24, 48 and 72, and the divider at 3 * 24 + 24 = 96. One service block with
     * two items puts its heading at 120 and its items at 144 and 168. Two bottom entries then land
     * at 168 + 2 * 24 = 216 and at 240, and 240 is returned.
     */
    private int test(ArrayList<byte[]> printData) {

        for (int i = 0; i < topList.size(); i++) {
            PrintingTopBean printingTopBean = topList.get(i);
            TSCPrintingUtils.addText(printData, defaultSpacing_x, defaultSpacing_y * (i + 1), printingTopBean.getTitle());
            Log.d("POS", printingTopBean.getTitle() + "y:" + defaultSpacing_y * (i + 1) + "  list:" + printData.size());
        }

        // The divider sits one row below the last top entry.
        top_service_div = topList.size() * defaultSpacing_y + defaultSpacing_y;
        TSCPrintingUtils.addText(printData, defaultSpacing_x, top_service_div, "=================================");

        int nowLine = 0;//当前数据y轴下标


        // nowLine counts rows below the divider. It is raised before each row is placed, so the
        // first heading sits one row under the divider.
        for (int i = 1; i <= serviceList.size(); i++) {
            nowLine += 1;
            serviceListBean = serviceList.get(i - 1);
            TSCPrintingUtils.addText(printData, defaultSpacing_x, defaultSpacing_y * nowLine + top_service_div, serviceListBean.getDivisionTitle());
            // The right column starts at defaultSpacing_x_right, on the same row as the left text.
            TSCPrintingUtils.addText(printData, defaultSpacing_x_right, defaultSpacing_y * nowLine + top_service_div, serviceListBean.getDescribe());
            Log.d("POS", serviceListBean.getDivisionTitle() + "         " + serviceListBean.getDescribe() + " y:" + (defaultSpacing_y * nowLine + top_service_div) + " list:" + printData.size());
            //子项
            for (int ii = 1; ii <= serviceListBean.getDataList().size(); ii++) {
                printingItemBean = serviceListBean.getDataList().get(ii - 1);
                nowLine += 1;
                TSCPrintingUtils.addText(printData, defaultSpacing_x, defaultSpacing_y * nowLine + top_service_div, printingItemBean.getAbbreviation());
                TSCPrintingUtils.addText(printData, defaultSpacing_x_right, defaultSpacing_y * nowLine + top_service_div, printingItemBean.getPriceExplanation());
                Log.d("POS", printingItemBean.getAbbreviation() + "        " + printingItemBean.getPriceExplanation() + " y：" + (defaultSpacing_y * nowLine + top_service_div) + " list:" + printData.size());
            }
            if (i > 0 && i < serviceList.size()) {
                nowLine += 1;
                TSCPrintingUtils.addText(printData, defaultSpacing_x, defaultSpacing_y * nowLine + top_service_div, "------------------------------");
            }
        }

        // Offset for the bottom section: the y of the last service row.
        int service_bottom_div = nowLine * defaultSpacing_y + top_service_div;
        // Reset to 1 and raised before each entry, so the first bottom line sits two rows below
        // the last service row, leaving one empty row. With no bottom entries the return value is
        // one row below the last service row.
        nowLine = 1;
        for (int i = 0; i < bottomList.size(); i++) {
            nowLine += 1;
            PrintingBottomBean printingBottomBean = bottomList.get(i);
            TSCPrintingUtils.addText(printData, defaultSpacing_x, defaultSpacing_y * nowLine + service_bottom_div, printingBottomBean.getTitle());
            Log.d("POS", printingBottomBean.getTitle() + "  y :" + (defaultSpacing_y * nowLine + service_bottom_div));
        }


        return nowLine * defaultSpacing_y + service_bottom_div;
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 拼接符号1
     *
     * @param textSize
     * @return
     */
    public static String mosaicSymbol(int textSize) {
        // Only widths 48, 32 and 30 produce a line; any other value gives an empty string.
        if (textSize == 48) {
            return "================================================";
        } else if (textSize == 32 || textSize == 30) {
            return "================================";
        }
        return "";
    }

    /**
     * 拼接符号2
     *
     * @param textSize 每行字节数
     * @return
     */
    public static String mosaicSymbol_(int textSize) {
        // Only widths 48, 32 and 30 produce a line; any other value gives an empty string.
        if (textSize == 48) {
            // Same widths as mosaicSymbol but drawn with '-'; initData uses it between service
            // blocks.
            return "------------------------------------------------";
        } else if (textSize == 32 || textSize == 30) {
            return "--------------------------------";
        }
        return "";

    }


}
