/*
 * Lets the user type a licence plate on a custom on-screen keyboard and opens a report page for
 * that plate. The text is kept in a single StringBuilder that the keyboard listener edits and
 * mirrors into the province view. The keyboard switches between a province layout and a number
 * layout. A separator dot is inserted after the first two characters. On submit, the dot is
 * removed and the plate is sent in the report URL.
 */
package com.garrilin.czbbbstore.store;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.Config;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.util.Utils;
import com.garrilin.czbbbstore.view.XKeyboardView;

public class ManuallyInputActivity extends AppCompatActivity {
    private TextView title;
    private ImageButton flash;
    private ImageButton back;

    private TextView province;
    private Button btn_jieche;
    private XKeyboardView xKeyboardView;
    /**
     * Holds the plate text, separator included; every key handler and the submit button read and
     * change this one buffer.
     */
    StringBuilder stringBuilder;
    private String defCtiyPrefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manually_input_layout);
        initView();
        initData();
        initOnclick();
    }

    private void initOnclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    finish();
            }
        });
        btn_jieche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   // The length includes the separator, so 8 means at least seven plate
                   // characters.
                   if(stringBuilder.length() < 8){
                       Utils.showToast(getApplicationContext(), "请输入完整的车牌号码！");
                   }else{
                       // 去掉第三位的分隔点后作为车牌号提交
                       Intent intent = new Intent(ManuallyInputActivity.this, ProductReportActivity.class);
                       // delete(2,3) changes the buffer in place, so "粤B·12345" (8 chars) is sent
                       // as "粤B12345"; the activity finishes right after, so the shortened buffer
                       // is never shown again.
                       intent.putExtra("reportUrl", Config.getInstance(ManuallyInputActivity.this).mntserver + "/czbbb/member-m/scanCarPlate.jsp?carPlate=" + stringBuilder.delete(2,3).toString());
                       intent.putExtra("hasTitleBar", false);
                       startActivity(intent);

                       finish();
                   }
            }
        });
        xKeyboardView.setIOnKeyboardListener(new XKeyboardView.IOnKeyboardListener() {
            @Override
            public void onInsertKeyEvent(String text) {
                // A key is accepted only while the text is under 10 characters. The check comes
                // before appending, so a multi-character key can still push the length past 10.
                if(stringBuilder.length() < 10){
                    // Two keys expand to two characters each, so one press fills both prefix
                    // positions and the dot follows at once.
                    if("民".equals(text)){
                        stringBuilder.append("民航");
                    }else if("武".equals(text)){
                        stringBuilder.append("WJ");
                    }else{
                        stringBuilder.append(text);
                    }

                    // Once any character is present the number layout replaces the province
                    // layout; only the convert key brings the province layout back.
                    if(stringBuilder.length() > 0){
                        xKeyboardView.setKeyboard(new Keyboard(ManuallyInputActivity.this, R.xml.number));
                    }
                    // The dot goes in exactly when the length reaches 2, e.g. "粤" then "B" gives
                    // "粤B·", length 3.
                    if(stringBuilder.length() == 2){
                        stringBuilder.append("·");
                    }
                    province.setText(stringBuilder.toString());
                }
            }

            @Override
            public void onDeleteKeyEvent() {
                if(stringBuilder.length()>0){
                    // At length 3 the text is two prefix characters plus the dot, so both the
                    // second character and the dot are removed together, e.g. "粤B·" becomes "粤".
                    if(stringBuilder.length() ==3){
                        stringBuilder.delete(1,stringBuilder.length());
                    }else{
                        stringBuilder.delete(stringBuilder.length() -1,stringBuilder.length());
                    }
                    province.setText(stringBuilder.toString());
                }
            }

            @Override
            public void onConvertEeyEvent() {
                xKeyboardView.setKeyboard(new Keyboard(ManuallyInputActivity.this, R.xml.provice));
            }
        });

    }

    private void initData() {
       stringBuilder = new StringBuilder();
        // The store's default city prefix is read from the logged-in user's store info; when it
        // exists, the buffer starts with it and the number layout is shown first, otherwise the
        // user starts on the province layout.
        defCtiyPrefix = ApplicationTool.getInstance().userInfo.getStoreInfo().getStoreInfoExt().getDefCtiyPrefix();

        if(defCtiyPrefix != null){
            province.setText(stringBuilder.append(defCtiyPrefix));
            xKeyboardView.setKeyboard(new Keyboard(ManuallyInputActivity.this, R.xml.number));
        }else{
            xKeyboardView.setKeyboard(new Keyboard(ManuallyInputActivity.this, R.xml.provice));
        }
    }

    private void initView() {
        province = (TextView)findViewById(R.id.ed_province);
        btn_jieche = (Button)findViewById(R.id.btn_jieche);
        xKeyboardView =(XKeyboardView)findViewById(R.id.xkey_boar);
        back = ((ImageButton) findViewById(R.id.btn_cancel_scan));
        title = ((TextView) findViewById(R.id.sf_heandr_title));
        title.setText("手动接车");
        // The flash button from the shared header layout has no use on this screen, so it is
        // hidden.
        flash = (ImageButton) findViewById(R.id.flash_camera);
        flash.setVisibility(View.GONE);
    }
}
