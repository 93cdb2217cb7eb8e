/*
 * Checks the QR scan flow of CaptureActivity without a real camera. A made-up camera activity is
 * registered so that the image-capture intent resolves, and the test asserts that setup starts
 * that intent. It then returns a photo of a QR code made by EncodingHandler. The activity must
 * finish with RESULT_OK and give back the decoded text, unchanged, in the "result" extra.
 */
package com.garrilin.czbbbstore.qrcode.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.garrilin.czbbbstore.qrcode.encode.EncodingHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    public void theCodeInTheCameraPictureIsReturned() throws Exception {
        // Made-up component; Robolectric's package manager needs some activity that matches the
        // capture intent.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter takesPictures = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // The default category is added because implicitly started intents are matched only
        // against filters in that category.
        takesPictures.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, takesPictures);
        // setup() runs the lifecycle through resume; the capture request is expected to be started
        // along the way.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(capture);
        Intent asked = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());

        // The bitmap goes in the "data" extra, where a camera puts its thumbnail; the code is 240
        // px square.
        shadow.receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", photoOf(
                EncodingHandler.createQRCode("uc:{\"storeId\":\"S001\",\"cardSn\":7}", 240))));

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The decoded text must match the encoded payload exactly, including the "uc:" prefix and
        // the JSON.
        assertEquals("uc:{\"storeId\":\"S001\",\"cardSn\":7}", shadow.getResultIntent().getStringExtra("result"));
    }

    /** The camera sees the code on white paper: its transparent pixels become white. */
    private static Bitmap photoOf(Bitmap code) {
        // getPixels fills a row-major array whose stride is the width, so index i is row i /
        // width, column i % width.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // Only the value 0, fully transparent black, becomes opaque white; the dark modules
            // keep their color.
            pixels[i] = pixels[i] == 0 ? Color.WHITE : pixels[i];
        }
        // Rebuilt as opaque-ready ARGB_8888 with the same size, so the decoder sees dark modules
        // on white.
        return Bitmap.createBitmap(pixels, code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
