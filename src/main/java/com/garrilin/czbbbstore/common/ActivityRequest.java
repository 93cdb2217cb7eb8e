package com.garrilin.czbbbstore.common;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts an activity for a result and hands the result to a callback instead of the activity's
 * onActivityResult. Usable from any thread (the start is posted to the UI thread); the callback
 * runs on the UI thread. The host activity's onActivityResult must call super.
 */
public class ActivityRequest {

	public interface Callback {
		void onActivityResult(int resultCode, Intent data);
	}

	/**
	 * Shared by all instances, so every registration gets a key of its own in the registry.
	 */
	private static final AtomicInteger sequence = new AtomicInteger();
	private final FragmentActivity activity;

	public ActivityRequest(FragmentActivity activity) {
		this.activity = activity;
	}

	public void startForResult(final Intent intent, final Callback callback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The array lets the callback reach the launcher, which exists only after register
				// returns.
				final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
				// Registered without a lifecycle owner, which is allowed at any time, but nothing
				// unregisters it except the callback.
				ActivityResultLauncher<Intent> started = activity.getActivityResultRegistry().register(
						"ActivityRequest#" + sequence.incrementAndGet(),
						new ActivityResultContracts.StartActivityForResult(),
						new ActivityResultCallback<ActivityResult>() {
							@Override
							public void onActivityResult(ActivityResult result) {
								// Unregisters before running the callback, so a callback that
								// throws still frees the key.
								launcher[0].unregister();
								callback.onActivityResult(result.getResultCode(), result.getData());
							}
						});
				launcher[0] = started;
				started.launch(intent);
			}
		});
	}
}
