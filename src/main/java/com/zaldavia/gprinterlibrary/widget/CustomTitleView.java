package com.zaldavia.gprinterlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldavia.gprinterlibrary.R;

/**
 * The printer screens' title bar: a back button and the title.
 */
public class CustomTitleView extends LinearLayout {
    private final TextView tvTitle;
    private OnLeftBackClickListener onLeftBackClickListener;

    public interface OnLeftBackClickListener {
        void onLeftButtonBackClick(View view);
    }

    public CustomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.printer_title_view, this, true);
        tvTitle = findViewById(R.id.tvPrinterTitle);
        findViewById(R.id.tvPrinterTitleBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLeftBackClickListener != null) {
                    onLeftBackClickListener.onLeftButtonBackClick(v);
                }
            }
        });
    }

    public void setAppTitle(String title) {
        tvTitle.setText(title);
    }

    public void setOnLeftButtonBackClickListener(OnLeftBackClickListener listener) {
        onLeftBackClickListener = listener;
    }
}
