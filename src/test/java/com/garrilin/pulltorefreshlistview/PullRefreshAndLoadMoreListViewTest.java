package com.garrilin.pulltorefreshlistview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshAndLoadMoreListViewTest {

	private int loads, callerScrolls;

	@Test
	public void scrollingToTheEndLoadsMoreOnceUntilComplete() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullRefreshAndLoadMoreListView list = new PullRefreshAndLoadMoreListView(activity);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
				Collections.nCopies(30, "order")));
		list.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				callerScrolls++;
			}
		});
		int total = 32; // header + 30 rows + footer, as AbsListView counts them

		list.onScroll(list, 25, 7, total); // rows laid out at the end, no user scroll
		assertEquals(0, loads);

		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScroll(list, 10, 7, total);
		assertEquals(0, loads);
		list.onScroll(list, 25, 7, total);
		list.onScroll(list, 25, 7, total);
		assertEquals(1, loads);

		list.onLoadMoreComplete();
		list.onScroll(list, 25, 7, total);
		assertEquals(2, loads);
		assertEquals(5, callerScrolls);
	}
}
