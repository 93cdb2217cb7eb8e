/*
 * Checks PrinterSetUpAct with the single bonded printer from PrinterHost. The bonded list shows
 * that printer. Picking a brand in the dialog saves it in SharedUtils and shows it on screen. With
 * a default printer saved, test printing starts XinYeTscAct for it with extra_test set. Two more
 * tests check that a repeated search does not list a found device twice, and that a bonded row's
 * delete button removes the row and shows a success toast. Each test makes a PrinterHost before
 * building the screen, because its constructor grants the permissions and registers the bonded
 * device that the screen reads during setup.
 */
package com.zaldavia.gprinterlibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PrinterSetUpActTest {

    private static View row(ListView list) {
        // Builds the first row's view afresh from the adapter, with no convertView, so the test
        // can read its texts and click its buttons.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void listsBondedPrinterSavesBrandAndTestPrintsOnSavedPrinter() throws Exception {
        // Only the constructor's side effects are needed; the host itself is not used.
        new PrinterHost();
        PrinterSetUpAct act = Robolectric.buildActivity(PrinterSetUpAct.class).setup().get();
        ListView bonded = act.findViewById(R.id.lvBondedDevices);
        assertEquals(1, bonded.getAdapter().getCount());
        assertEquals(PrinterHost.NAME, ((TextView) row(bonded).findViewById(R.id.tvPrinterDeviceName)).getText().toString());

        act.findViewById(R.id.tvSetUpModel).performClick();
        ListView brands = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Picks position 1 with id 1 in the brand dialog's list, which is saved and shown as 芯烨.
        brands.performItemClick(null, 1, 1);
        assertEquals("芯烨", SharedUtils.getString(act, "setup_model_name", ""));
        assertEquals("芯烨", ((TextView) act.findViewById(R.id.tvSetUpModelName)).getText().toString());

        // the printer saved as default when it last connected
        SharedUtils.putString(act, "sharedMacAddress", PrinterHost.MAC);
        SharedUtils.putString(act, "sharedMacName", PrinterHost.NAME);
        // With 芯烨 as the brand and a default printer in SharedUtils, test printing opens
        // XinYeTscAct for that printer in test mode.
        act.findViewById(R.id.tvTestPrinting).performClick();
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(XinYeTscAct.class.getName(), started.getComponent().getClassName());
        assertEquals(PrinterHost.NAME, started.getStringExtra("extra_device_name"));
        assertEquals(PrinterHost.MAC, started.getStringExtra("extra_device_address"));
        assertEquals(true, started.getBooleanExtra("extra_test", false));
    }

    @Test
    public void aSecondSearchShowsAgainTheDeviceTheFirstFound() throws Exception {
        new PrinterHost();
        // Granted in addition to the Bluetooth permissions, for the search in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PrinterSetUpAct act = Robolectric.buildActivity(PrinterSetUpAct.class).setup().get();
        // The brand is saved directly in the preferences rather than through the dialog.
        SharedUtils.putString(act, "setup_model_name", "芯烨");
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(found).setName("Printer-02");
        ListView unbonded = act.findViewById(R.id.lvUnBondedDevices);
        // Two rounds, each a search click, an ACTION_FOUND broadcast for the same device and a 10
        // s idle. The list still holds one row after the second round, so the device is not added
        // twice.
        for (int search = 0; search < 2; search++) {
            act.findViewById(R.id.tvSearchNewDevices).performClick();
            act.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
            // idleFor moves the main looper's clock 10 s ahead, so the tasks delayed that long
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the scan stops
            assertEquals(1, unbonded.getAdapter().getCount());
        }
    }

    @Test
    public void unpairingRemovesTheRow() throws Exception {
        PrinterHost host = new PrinterHost();
        shadowOf(host.device).setCreatedBond(true);
        PrinterSetUpAct act = Robolectric.buildActivity(PrinterSetUpAct.class).setup().get();
        ListView bonded = act.findViewById(R.id.lvBondedDevices);

        row(bonded).findViewById(R.id.btnPrinterDel).performClick();

        // The row is gone from the adapter right after the click, and the success text is the
        // latest toast.
        assertEquals(0, bonded.getAdapter().getCount());
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
    }
}
