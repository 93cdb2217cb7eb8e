/*
 * Runs a four-state machine (done, pull, release, refreshing) from raw touch events and shows it
 * through the header's top padding, text and spinner. onTouchEvent measures the drag from the
 * point where the list was at its top, setState maps each state to how the header looks, and
 * onRefreshComplete resets the state to done. The class also sits between ListView and the
 * caller's scroll listener and records the scroll state for a subclass to read.
 */
package com.garrilin.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with one header row (always position 0) for pull-to-refresh. The header sits hidden
 * above the first row; dragging the top of the list down reveals it, and letting go once it is
 * fully shown starts the refresh, which lasts until {@link #onRefreshComplete()}.
 * A scroll listener set on the list gets every scroll event; this class watches them as well.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * REFRESHING is left only through onRefreshComplete, because touches are not tracked while in
	 * it.
	 */
	private static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;

	private LinearLayout headerView;
	private TextView headerText;
	private ProgressBar headerProgress;
	private int headerHeight;
	private int state = DONE;
	/**
	 * -1 means there is no drag anchor: the touch did not start at the top of the list, or has not
	 * reached it yet.
	 */
	private float startY = -1;
	private OnRefreshListener onRefreshListener;
	private OnScrollListener outerScrollListener;
	protected int scrollState = SCROLL_STATE_IDLE;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The header's top padding is minus the row height while hidden, so it takes no room.
		headerHeight = dip(50);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		row.addView(headerProgress);
		headerText = new TextView(context);
		headerText.setPadding(dip(8), 0, 0, 0);
		row.addView(headerText);
		headerView = new LinearLayout(context);
		headerView.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		headerView.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(headerView, null, false);
		// super is needed here because this class overrides setOnScrollListener to store the
		// caller's listener instead.
		super.setOnScrollListener(this);
	}

	protected int dip(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// The list's real listener stays this object; the given listener only receives the calls
		// forwarded to it.
		this.outerScrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (outerScrollListener != null) {
			outerScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (outerScrollListener != null) {
			outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != REFRESHING) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// An anchor is taken only while position 0, the header row, is the first
					// visible position.
					startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
					break;
				case MotionEvent.ACTION_MOVE:
					// A drag that began lower in the list starts pulling once it scrolls back to
					// the top.
					if (startY < 0 && getFirstVisiblePosition() == 0) {
						startY = ev.getY();
					}
					if (startY >= 0) {
						// Halving the finger travel adds resistance. With a 50dp header at density
						// 2 (100px), a 120px drag gives 60, which is PULL_TO_REFRESH; a drag of
						// 200px or more gives RELEASE_TO_REFRESH.
						int pulled = (int) ((ev.getY() - startY) / 2);
						if (pulled > 0) {
							setState(pulled >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
							// The pull is capped at twice the header height, so the top padding
							// runs from -headerHeight up to +headerHeight. For example, a pull of
							// 150 with a height of 100 gives a padding of 50.
							headerView.setPadding(0, Math.min(pulled, headerHeight * 2) - headerHeight, 0, 0);
						} else if (state != DONE) {
							setState(DONE);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					startY = -1;
					// Only a release past the threshold starts a refresh. The listener is called
					// after the state change, so the header already shows the spinner.
					if (state == RELEASE_TO_REFRESH) {
						setState(REFRESHING);
						if (onRefreshListener != null) {
							onRefreshListener.onRefresh();
						}
					} else if (state != DONE) {
						setState(DONE);
					}
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		switch (newState) {
			case PULL_TO_REFRESH:
				headerProgress.setVisibility(View.GONE);
				headerText.setText("下拉刷新");
				break;
			case RELEASE_TO_REFRESH:
				headerProgress.setVisibility(View.GONE);
				headerText.setText("松开刷新");
				break;
			case REFRESHING:
				headerProgress.setVisibility(View.VISIBLE);
				headerText.setText("正在刷新...");
				headerView.setPadding(0, 0, 0, 0);
				break;
			default:
				headerProgress.setVisibility(View.GONE);
				headerView.setPadding(0, -headerHeight, 0, 0);
				break;
		}
	}

	/** Ends the refresh and hides the header again. */
	public void onRefreshComplete() {
		setState(DONE);
	}
}
