package com.garrilin.czbbbstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView with a thin loading bar along its top edge. The bar's maximum is the screen width in
 * pixels, because the pages' progress handlers set it as {@code width * percent / 100}.
 * With sliding enabled the page keeps its own swipes: the parents (pull-to-refresh, pager) are
 * asked not to take the gesture.
 */
public class SlideWebView extends WebView {

	private ProgressBar progressbar;
	private boolean enableSliding;

	public SlideWebView(Context context) {
		super(context);
		init(context);
	}

	public SlideWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// The maximum is the screen width in pixels. On a screen 1080 px wide, 40 % becomes
		// setProgress(432), which fills the bar to 40 %.
		progressbar.setMax(context.getResources().getDisplayMetrics().widthPixels);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				context.getResources().getDisplayMetrics());
		// WebView lays out its children with AbsoluteLayout params. Position (0, 0) and a height
		// of 3dp keep the bar on the top edge.
		addView(progressbar, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
	}

	public ProgressBar getProgressbar() {
		return progressbar;
	}

	/**
	 * Sliding is off by default, so parents can take swipes that start on the page.
	 */
	public void setEnableSlidin(boolean enable) {
		this.enableSliding = enable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (enableSliding && getParent() != null) {
			// Android clears this request at the start of each gesture, so it is asked again on
			// every touch event while sliding is enabled.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);
	}
}
