/*
 * Builds a red rounded count badge in code and, in the constructor, puts a FrameLayout into the
 * target's parent at the target's index with the target's layout params, then adds the target and
 * the badge to it so the badge is drawn over the target. applyPosition turns the position and
 * margins into FrameLayout.LayoutParams each time either changes; show and hide only change
 * visibility, and the count is set through the inherited setText.
 */
package com.garrilin.czbbbstore.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count badge over a target view. The target is put into a FrameLayout in its old place, with
 * the badge on top of it at one of the corners (or the centre). The badge starts hidden.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private final GradientDrawable background = new GradientDrawable();
	/**
	 * Top right is the default until setBadgePosition is called.
	 */
	private int position = POSITION_TOP_RIGHT;
	private int horizontalMargin, verticalMargin;

	public BadgeView(Context context, View target) {
		super(context);
		// A 16dp minimum width and an 8dp corner radius, half of the 16dp height set in
		// applyPosition, make a single digit a circle and longer counts a pill.
		int pad = dip(4);
		setPadding(pad, 0, pad, 0);
		setGravity(Gravity.CENTER);
		setMinWidth(dip(16));
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		background.setCornerRadius(dip(8));
		background.setColor(Color.RED);
		setBackground(background);
		horizontalMargin = verticalMargin = dip(2);
		setVisibility(GONE);
		// With no target or no ViewGroup parent, no frame is made and the badge is not attached to
		// any layout.
		if (target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			// Index and layout params are read before removing the target so the frame takes its
			// exact slot.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout frame = new FrameLayout(context);
			parent.addView(frame, index, params);
			// The target is added before the badge so the badge is drawn on top.
			frame.addView(target);
			frame.addView(this);
		}
		// Runs even when no frame was made, so the badge always carries FrameLayout params.
		applyPosition();
	}

	private int dip(float dp) {
		// The result is truncated, e.g. 16dp at density 2.75 gives 44px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void setBadgePosition(int position) {
		this.position = position;
		applyPosition();
	}

	public void setBadgeBackgroundColor(int color) {
		// Only the fill color changes; the shape and radius stay, and invalidate redraws with it.
		background.setColor(color);
		invalidate();
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		horizontalMargin = horizontal;
		verticalMargin = vertical;
		applyPosition();
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	private void applyPosition() {
		// Fresh params each time: wrap-content width and a fixed 16dp height.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, dip(16));
		switch (position) {
			case POSITION_TOP_LEFT:
				params.gravity = Gravity.LEFT | Gravity.TOP;
				break;
			case POSITION_BOTTOM_LEFT:
				params.gravity = Gravity.LEFT | Gravity.BOTTOM;
				break;
			case POSITION_BOTTOM_RIGHT:
				params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				break;
			case POSITION_CENTER:
				params.gravity = Gravity.CENTER;
				break;
			// Any value not matched above, POSITION_TOP_RIGHT included, places the badge top
			// right.
			default:
				params.gravity = Gravity.RIGHT | Gravity.TOP;
				break;
		}
		// The same margins are set on both sides, so they apply whichever corner gravity picks.
		params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
		setLayoutParams(params);
	}
}
