package com.garrilin.czbbbstore.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiHandlerTest {

	private final List<String> calls = new ArrayList<>();

	private ApiHandler handler(String request) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WebView page = new WebView(activity) {
			@Override
			public void loadUrl(String url) {
				calls.add(url);
			}
		};
		return new ApiHandler(request, page, activity);
	}

	private void answerFromWorker(Runnable answer) throws InterruptedException {
		Thread worker = new Thread(answer);
		worker.start();
		worker.join();
		assertTrue("nothing reaches the page off the UI thread", calls.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void successCallsThePagesSuccessThenComplete() throws InterruptedException {
		final ApiHandler api = handler("{\"success\":\"onOk\",\"fail\":\"onNo\",\"complete\":\"onEnd\",\"code\":\"c7\",\"data\":{\"quality\":80}}");
		assertEquals(80, (int) api.getDataObj().getInteger("quality"));

		answerFromWorker(new Runnable() {
			@Override
			public void run() {
				api.doSuccess(Collections.<String, Object>singletonMap("result", "r1"));
			}
		});

		assertEquals(2, calls.size());
		assertEquals("javascript:window.onOk&&onOk({\"result\":\"r1\"});", calls.get(0));
		assertTrue(calls.get(1), calls.get(1).startsWith("javascript:window.onEnd&&onEnd({"));
		assertTrue(calls.get(1), calls.get(1).contains("\"ret\":1") && calls.get(1).contains("\"code\":\"c7\""));
	}

	@Test
	public void failCallsThePagesFailThenComplete() throws InterruptedException {
		// data as a JSON text, the form the pages also send
		final ApiHandler api = handler("{\"success\":\"onOk\",\"fail\":\"onNo\",\"complete\":\"onEnd\",\"data\":\"{\\\"imgUrl\\\":\\\"u\\\"}\"}");
		assertEquals("u", api.getDataObj().getString("imgUrl"));

		answerFromWorker(new Runnable() {
			@Override
			public void run() {
				api.doFail("cancel");
			}
		});

		assertEquals(2, calls.size());
		assertEquals("javascript:window.onNo&&onNo(\"cancel\");", calls.get(0));
		assertTrue(calls.get(1), calls.get(1).contains("\"ret\":0") && calls.get(1).contains("\"msg\":\"cancel\""));
	}
}
