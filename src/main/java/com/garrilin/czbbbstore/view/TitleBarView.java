/*
 * Builds in code a clickable RelativeLayout with a white back-arrow text pinned to the left and a
 * single-line white title centred. All sizes come from one 12dp unit. Only the title text can be
 * changed afterwards, through setTitleValue.
 */
package com.garrilin.czbbbstore.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar of the web pages: a back arrow at the left and the page title in the middle. The whole
 * bar is one click target (the pages use a click as "back").
 */
public class TitleBarView extends RelativeLayout {

	private TextView titleView;

	public TitleBarView(Context context) {
		super(context);
		init(context);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setClickable(true);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		// The minimum height is four units, which is 48dp.
		setMinimumHeight(pad * 4);
		// The super constructor applies a background from the layout XML before init runs, so that
		// background is kept; only a bar without one gets the orange fill.
		if (getBackground() == null) {
			setBackgroundColor(Color.parseColor("#ff7d00"));
		}

		TextView back = new TextView(context);
		back.setText("\u2039");
		back.setTextColor(Color.WHITE);
		back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
		back.setPadding(pad, 0, pad, 0);
		LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		backParams.addRule(ALIGN_PARENT_LEFT);
		backParams.addRule(CENTER_VERTICAL);
		back.setGravity(Gravity.CENTER_VERTICAL);
		addView(back, backParams);

		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		// The side padding is three units, 36dp on each side, and it counts inside the title's own
		// width, so a long title is ellipsized within it.
		titleView.setPadding(pad * 3, 0, pad * 3, 0);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(CENTER_IN_PARENT);
		addView(titleView, titleParams);
	}

	public void setTitleValue(String title) {
		titleView.setText(title);
	}
}
