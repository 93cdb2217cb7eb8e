package com.garrilin.czbbbstore.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityRequestTest {

	private Intent received;
	private int resultCode = Integer.MIN_VALUE;

	@Test
	public void resultOfAStartFromAWorkerThreadReachesTheCallback() throws InterruptedException {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final ActivityRequest request = new ActivityRequest(activity);
		Thread bridge = new Thread(new Runnable() {
			@Override
			public void run() {
				request.startForResult(new Intent("com.example.SCAN"), new ActivityRequest.Callback() {
					@Override
					public void onActivityResult(int code, Intent data) {
						resultCode = code;
						received = data;
					}
				});
			}
		});
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals("com.example.SCAN", started.intent.getAction());
		assertNull(received);

		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", "uc:1"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Activity.RESULT_OK, resultCode);
		assertEquals("uc:1", received.getStringExtra("result"));
	}
}
