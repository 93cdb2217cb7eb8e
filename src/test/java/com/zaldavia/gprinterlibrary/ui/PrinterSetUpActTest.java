package com.zaldavia.gprinterlibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldavia.gprinterlibrary.PrinterHost;
import com.zaldavia.gprinterlibrary.R;
import com.zaldavia.gprinterlibrary.utils.SharedUtils;
import com.zaldavia.gprinterlibrary.xinye.XinYeTscAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrinterSetUpActTest {

    private static View row(ListView list) {
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void listsBondedPrinterSavesBrandAndTestPrintsOnSavedPrinter() throws Exception {
        new PrinterHost();
        PrinterSetUpAct act = Robolectric.buildActivity(PrinterSetUpAct.class).setup().get();
        ListView bonded = act.findViewById(R.id.lvBondedDevices);
        assertEquals(1, bonded.getAdapter().getCount());
        assertEquals(PrinterHost.NAME, ((TextView) row(bonded).findViewById(R.id.tvPrinterDeviceName)).getText().toString());

        act.findViewById(R.id.tvSetUpModel).performClick();
        ListView brands = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        brands.performItemClick(null, 1, 1);
        assertEquals("芯烨", SharedUtils.getString(act, "setup_model_name", ""));
        assertEquals("芯烨", ((TextView) act.findViewById(R.id.tvSetUpModelName)).getText().toString());

        // the printer saved as default when it last connected
        SharedUtils.putString(act, "sharedMacAddress", PrinterHost.MAC);
        SharedUtils.putString(act, "sharedMacName", PrinterHost.NAME);
        act.findViewById(R.id.tvTestPrinting).performClick();
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(XinYeTscAct.class.getName(), started.getComponent().getClassName());
        assertEquals(PrinterHost.NAME, started.getStringExtra("extra_device_name"));
        assertEquals(PrinterHost.MAC, started.getStringExtra("extra_device_address"));
        assertEquals(true, started.getBooleanExtra("extra_test", false));
    }

    @Test
    public void unpairingRemovesTheRow() throws Exception {
        PrinterHost host = new PrinterHost();
        shadowOf(host.device).setCreatedBond(true);
        PrinterSetUpAct act = Robolectric.buildActivity(PrinterSetUpAct.class).setup().get();
        ListView bonded = act.findViewById(R.id.lvBondedDevices);

        row(bonded).findViewById(R.id.btnPrinterDel).performClick();

        assertEquals(0, bonded.getAdapter().getCount());
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
    }
}
