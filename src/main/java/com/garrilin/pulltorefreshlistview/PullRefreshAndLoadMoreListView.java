package com.garrilin.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The pull-to-refresh list that also loads more: when the user scrolls to its last row it shows a
 * "loading" footer and calls {@link OnLoadMoreListener#onLoadMore()} once, then waits for
 * {@link #onLoadMoreComplete()} before it can ask again. Rows that come in on their own (no
 * scrolling) don't ask for more.
 */
public class PullRefreshAndLoadMoreListView extends PullToRefreshListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private boolean loadingMore;
	private LinearLayout footerView;

	public PullRefreshAndLoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public PullRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The footer row stays in the list; only its content is shown or gone, so it takes no
		// room while hidden.
		footerView = new LinearLayout(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, dip(10), 0, dip(10));
		footerView.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setText("正在加载...");
		text.setPadding(dip(8), 0, 0, 0);
		footerView.addView(text);
		footerView.setVisibility(View.GONE);
		LinearLayout footer = new LinearLayout(context);
		footer.addView(footerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The footer row cannot be selected and carries no data.
		addFooterView(footer, null, false);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.onLoadMoreListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// super goes first, so a scroll listener set from outside still gets every event.
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// totalItemCount counts the header and footer rows too, so the footer is the last row.
		// With 20 data rows the total is 22, and first 14 plus 8 visible reaches 22, which
		// triggers the load. scrollState keeps rows that arrive without scrolling from triggering
		// it.
		if (onLoadMoreListener != null && !loadingMore && scrollState != SCROLL_STATE_IDLE
				&& totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// The flag is set before the call, so scroll events during onLoadMore do not ask
			// again. An onLoadMoreComplete called inside onLoadMore then still clears it.
			loadingMore = true;
			footerView.setVisibility(View.VISIBLE);
			onLoadMoreListener.onLoadMore();
		}
	}

	/** Ends the load-more and hides the footer. */
	public void onLoadMoreComplete() {
		loadingMore = false;
		footerView.setVisibility(View.GONE);
	}
}
