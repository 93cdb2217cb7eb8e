/*
 * Builds a vertical, centred, clickable layout with a 24dp icon above 12sp text. The tab keeps its
 * state in fields, and every setter ends in refresh, which repaints the icon and the text colour
 * from the current selected flag. Callers may set the two icon resources and the two colours in
 * any order, and each call redraws at once.
 */
package com.garrilin.czbbbstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of the bottom bar: an icon over a text. Selected and normal state each have their own
 * icon and text colour.
 */
public class TabItem extends LinearLayout {

	private ImageView iconView;
	private TextView textView;
	private int normalIcon, selectedIcon;
	/**
	 * Default colours are ARGB ints with full alpha; either setter replaces its colour and
	 * repaints.
	 */
	private int normalColor = 0xffafaba4, selectedColor = 0xffff7d00;
	private boolean selected;

	public TabItem(Context context) {
		super(context);
		init(context);
	}

	public TabItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		int icon = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
				context.getResources().getDisplayMetrics());
		iconView = new ImageView(context);
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(iconView, new LayoutParams(icon, icon));
		textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setGravity(Gravity.CENTER);
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTextAndIcon(String text, int normalRes, int selectedRes) {
		textView.setText(text);
		normalIcon = normalRes;
		selectedIcon = selectedRes;
		refresh();
	}

	public void setTabNormalColor(int color) {
		normalColor = color;
		refresh();
	}

	public void setTabSelectedColor(int color) {
		selectedColor = color;
		refresh();
	}

	/**
	 * The cast holds because init added the text view with LinearLayout params.
	 */
	public void setPaddingBetweenTextAndIcon(int px) {
		((LayoutParams) textView.getLayoutParams()).topMargin = px;
		textView.requestLayout();
	}

	public void setIconSize(int width, int height) {
		LayoutParams params = (LayoutParams) iconView.getLayoutParams();
		params.width = width;
		params.height = height;
		iconView.requestLayout();
	}

	public void setTabSelected(boolean selected) {
		this.selected = selected;
		refresh();
	}

	private void refresh() {
		int icon = selected ? selectedIcon : normalIcon;
		// A resource id of 0 means no icon was set, so the view keeps its previous image instead
		// of being cleared. For example, selecting the tab before setTextAndIcon changes only the
		// text colour.
		if (icon != 0) {
			iconView.setImageResource(icon);
		}
		textView.setTextColor(selected ? selectedColor : normalColor);
	}
}
