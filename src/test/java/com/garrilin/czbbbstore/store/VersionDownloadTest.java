package com.garrilin.czbbbstore.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.garrilin.czbbbstore.AppHost;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.util.NewVersionUtil;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionDownloadTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost().login("boss", "boss123");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // NewVersionUtil keeps the storage folder of the first test that loaded it: use that one.
        ShadowEnvironment.setExternalStorageDirectory(new File(NewVersionUtil.SD_ROTT_DIRECTORY).getParentFile().getParentFile().toPath());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aNewerVersionIsDownloadedAndOfferedForInstall() throws Exception {
        final LeftMenuActivity menu = Robolectric.buildActivity(LeftMenuActivity.class).setup().get();
        menu.findViewById(R.id.newedition_relativelayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本, 是否更新?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(menu).peekNextStartedActivity() != null;
            }
        });
        File apk = new File(NewVersionUtil.SD_ROTT_DIRECTORY + "czbbbstore.apk");
        assertTrue(apk.length() > 0);
        Intent install = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.garrilin.czbbbstore.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/czbangss/apks/czbbbstore.apk"));
    }
}
