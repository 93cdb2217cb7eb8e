/*
 * Captures a photo with the system camera app, decodes a barcode from it with ZXing's
 * MultiFormatReader and finishes with the decoded text or a cancel. onCreate either finishes at
 * once when no camera app can handle the request or starts the capture. onActivityResult takes the
 * returned thumbnail, passes it to decode, sets the activity result and finishes.
 */
package com.garrilin.czbbbstore.qrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.garrilin.czbbbstore.util.Utils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Takes a picture with the camera app and decodes the QR code in it; answers RESULT_OK with the
 * text under "result", or RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

    private static final int REQUEST_TAKE_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles the capture intent, and
        // starting such an intent would throw ActivityNotFoundException.
        if (camera.resolveActivity(getPackageManager()) == null) {
            Utils.showToast(this, "没有可用的相机");
            finish();
            return;
        }
        startActivityForResult(camera, REQUEST_TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without EXTRA_OUTPUT the camera app returns a small bitmap under the "data" extra; a
        // cancel or an absent intent leaves picture null.
        Bitmap picture = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        String text = picture == null ? null : decode(picture);
        // The toast appears only when a picture arrived but held no readable code; a cancelled
        // capture finishes without a message.
        if (text == null) {
            if (picture != null) {
                Utils.showToast(this, "未识别到二维码");
            }
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        }
        finish();
    }

    private static String decode(Bitmap picture) {
        int width = picture.getWidth(), height = picture.getHeight();
        // getPixels with stride equal to width fills the array row by row with one ARGB int per
        // pixel, the layout RGBLuminanceSource expects.
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // HybridBinarizer turns the luminance values into black and white using local
            // thresholds before the reader looks for a code.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            // Any failure, including ZXing's NotFoundException when no code is present, becomes
            // null, which onActivityResult treats as nothing recognised.
            return null;
        }
    }
}
