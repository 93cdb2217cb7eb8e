// Stand-in for the Kernal plate-recognition camera, com.kernal.plateid.activity.PlateidCameraActivity.
// No recognition engine or camera is here: it finishes with RESULT_CANCELED. In a run the host
// answers it (a String[] extra "RecogResult" whose [0] is the plate).
package com.kernal.plateid.activity;

import android.app.Activity;
import android.os.Bundle;

public class PlateidCameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
