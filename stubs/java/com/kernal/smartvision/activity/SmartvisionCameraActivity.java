// Stand-in for the Kernal VIN-recognition camera, com.kernal.smartvision.activity.SmartvisionCameraActivity.
// No recognition engine or camera is here: it finishes with RESULT_CANCELED. In a run the host
// answers it (a String extra "RecogResult", the VIN).
package com.kernal.smartvision.activity;

import android.app.Activity;
import android.os.Bundle;

public class SmartvisionCameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
