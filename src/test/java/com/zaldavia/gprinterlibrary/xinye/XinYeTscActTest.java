package com.zaldavia.gprinterlibrary.xinye;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.zaldavia.gprinterlibrary.PrinterHost;
import com.zaldavia.gprinterlibrary.R;

import net.posprinter.service.PosprinterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XinYeTscActTest {

    private static String spaces(int n) {
        return new String(new char[n]).replace('\0', ' ');
    }

    @Test
    public void eachButtonPrintsTheReceiptPaddedToItsWidth() throws Exception {
        final PrinterHost host = new PrinterHost();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PosprinterService.class),
                Robolectric.setupService(PosprinterService.class).onBind(null));
        Intent intent = new Intent(app, XinYeTscAct.class)
                .putExtra("extra_device_name", PrinterHost.NAME)
                .putExtra("extra_device_address", PrinterHost.MAC)
                .putExtra("extra_json", PrinterHost.JSON);
        final XinYeTscAct act = Robolectric.buildActivity(XinYeTscAct.class, intent).setup().get();
        PrinterHost.until(() -> act.findViewById(R.id.btnPrinter80).isEnabled());

        int[][] buttons = {{R.id.btnStartPrintLabel, 32}, {R.id.btnPrinter58, 30}, {R.id.btnPrinter80, 48}};
        for (int[] button : buttons) {
            host.clear();
            act.findViewById(button[0]).performClick();
            PrinterHost.until(() -> host.written().endsWith("谢谢\n\n\n\n"));
            String receipt = host.written();
            int width = button[1];
            // 项目, 价格 and 洗车 are 4 GB2312 bytes each, 30 is 2
            assertTrue(receipt, receipt.startsWith("\u001b@\u001b@\u001d!\u0018\u001ba\u0001车行\n\n\u001d!\u0000\u001ba\u0000车辆：粤A1\n"));
            assertTrue(receipt, receipt.contains("\n项目" + spaces(width - 8) + "价格\n洗车" + spaces(width - 6) + "30\n"));
            assertTrue(receipt, receipt.contains("\n配件" + spaces(width - 8) + "价格\n机油" + spaces(width - 6) + "90\n"));
            assertTrue(receipt, receipt.contains("=".repeat(width == 48 ? 48 : 32)));
        }
    }

    @Test
    public void testModeWithoutJsonStillConnects() throws Exception {
        new PrinterHost();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PosprinterService.class),
                Robolectric.setupService(PosprinterService.class).onBind(null));
        Intent intent = new Intent(app, XinYeTscAct.class)
                .putExtra("extra_device_address", PrinterHost.MAC)
                .putExtra("extra_test", true);
        final XinYeTscAct act = Robolectric.buildActivity(XinYeTscAct.class, intent).setup().get();
        PrinterHost.until(() -> act.findViewById(R.id.btnPrinter80).isEnabled());
    }
}
