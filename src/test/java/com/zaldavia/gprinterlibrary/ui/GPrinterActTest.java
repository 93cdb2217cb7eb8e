/*
 * Drives GPrinterAct against PrinterHost's Bluetooth printer and checks the TSC label commands it
 * writes. The intent carries the device name and address, the receipt JSON and a count of 1. The
 * tests read the TEXT commands for their content and their coordinates, and check how long items
 * and descriptions wrap and how that changes the SIZE line. They also check that one further
 * answer yields a second label and a third answer yields none. Test mode without JSON still prints
 * a label, and a JSON without the expected lists ends in a toast.
 */
package com.zaldavia.gprinterlibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zaldavia.gprinterlibrary.PrinterHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class GPrinterActTest {
    /**
     * The separators on the label: the equals line follows the top rows, and the dash line goes
     * between service sections.
     */
    private static final String EQ = "==================================";
    private static final String DASH = "------------------------------";

    private static Intent intent(String json) {
        return new Intent(RuntimeEnvironment.getApplication(), GPrinterAct.class)
                .putExtra("extra_device_name", PrinterHost.NAME)
                .putExtra("extra_device_address", PrinterHost.MAC)
                .putExtra("extra_json", json)
                .putExtra("extra_counts", 1);
    }

    private static int labels(String written) {
        // Counts label print commands. Splitting with limit -1 keeps the trailing empty piece, so
        // n occurrences always give n + 1 pieces: one PRINT at the end gives 2 pieces, so the
        // count is 1.
        return written.split("PRINT 1,1\r\n", -1).length - 1;
    }

    /**
     * Opens the screen on the intent and answers the printer's TSC query (the ESC one goes
     * unanswered, so the printer counts as TSC); gives what was written up to the first label.
     */
    private static String firstLabel(PrinterHost host, Intent intent) throws Exception {
        Robolectric.buildActivity(GPrinterAct.class, intent).setup();
        PrinterHost.until(() -> host.written().contains("\u001b!?") && shadowOf(RuntimeEnvironment.getApplication())
                .getRegisteredReceivers().stream().anyMatch(w -> w.getIntentFilter().hasAction("action_connect_state")));
        host.answer();
        PrinterHost.until(() -> labels(host.written()) == 1);
        return host.written();
    }

    @Test
    public void connectedTscPrinterGetsTheLabelThenOneCopyPerStateAnswer() throws Exception {
        final PrinterHost host = new PrinterHost();
        String written = firstLabel(host, intent(PrinterHost.JSON));

        List<String> texts = new ArrayList<>();
        // Captures the quoted text of each TEXT command in TSS24.BF2 at scale 1, in the order the
        // commands were written.
        Matcher m = Pattern.compile("TEXT \\d+,\\d+,\"TSS24.BF2\",0,1,1,\"(.*)\"\r\n").matcher(written);
        while (m.find()) {
            texts.add(m.group(1));
        }
        // The order is: top rows, the equals line, then each section's title and description
        // followed by its item name and price, the dash line between sections, and the bottom row.
        assertEquals(Arrays.asList("车行", "车辆：粤A1", EQ, "项目", "价格", "洗车", "30", DASH,
                "配件", "价格", "机油", "90", "谢谢"), texts);

        host.answer();
        PrinterHost.until(() -> labels(host.written()) == 2);
        host.answer();
        // Gives the app time to write a third label if it would. The final until(() -> true)
        // drains the looper once before the count.
        Thread.sleep(300);
        PrinterHost.until(() -> true);
        assertEquals(2, labels(host.written()));
    }

    @Test
    public void aLongItemNameTakesTwoLinesAndPushesTheNextRowDown() throws Exception {
        final PrinterHost host = new PrinterHost();
        String written = firstLabel(host, intent("{\"returnObject\":{\"top\":[{\"title\":\"车行\"}],"
                + "\"serviceList\":[{\"divisionTitle\":\"项目\",\"describe\":\"价格\",\"dataList\":["
                + "{\"abbreviation\":\"壳牌全合成机油四升装（保养套餐专用）\",\"priceExplanation\":\"88\"},"
                + "{\"abbreviation\":\"机滤\",\"priceExplanation\":\"20\"}]}],\"bottom\":[]}}"));
        // The name keeps its first 15 characters on the first line, and the price stays on that
        // line at x 200.
        assertTrue(written.contains("TEXT 10,182,\"TSS24.BF2\",0,1,1,\"壳牌全合成机油四升装（保养套餐\"\r\n"));
        assertTrue(written.contains("TEXT 200,182,\"TSS24.BF2\",0,1,1,\"88\"\r\n"));
        // The remaining 3 characters move 26 dots down to y 208, so the next item starts at 234
        // instead of 208.
        assertTrue(written.contains("TEXT 10,208,\"TSS24.BF2\",0,1,1,\"专用）\"\r\n"));
        assertTrue(written.contains("TEXT 10,234,\"TSS24.BF2\",0,1,1,\"机滤\"\r\n"));
        // With integer division, 234 / 8 is 29, and adding 9 gives the 38 mm height; the width
        // stays 56 mm.
        assertTrue(written.contains("SIZE 56 mm,38 mm\r\n")); // nine lines: 234 / 8 + 9
    }

    @Test
    public void aLongDescriptionOrPriceTakesTwoLinesAndPushesTheNextRowDown() throws Exception {
        final PrinterHost host = new PrinterHost();
        String written = firstLabel(host, intent("{\"returnObject\":{\"top\":[{\"title\":\"车行\"}],"
                + "\"serviceList\":[{\"divisionTitle\":\"项目\",\"describe\":\"原价乘以折扣乘以数量再加上工时费\",\"dataList\":["
                + "{\"abbreviation\":\"机油\",\"priceExplanation\":\"原价三百八十八元乘以八折乘以数量一\"},"
                + "{\"abbreviation\":\"机滤\",\"priceExplanation\":\"20\"}]}],\"bottom\":[]}}"));
        // The 16-character description keeps 15 characters on the header's first line, so its last
        // character drops to y 182, and the item row starts at 208 instead of 182.
        assertTrue(written.contains("TEXT 200,182,\"TSS24.BF2\",0,1,1,\"费\"\r\n"));
        assertTrue(written.contains("TEXT 10,208,\"TSS24.BF2\",0,1,1,\"机油\"\r\n"));
        // The 17-character price likewise leaves 2 characters for y 234, so the next item moves
        // from 234 to 260; each line is 26 dots lower than the one before.
        assertTrue(written.contains("TEXT 200,234,\"TSS24.BF2\",0,1,1,\"量一\"\r\n"));
        assertTrue(written.contains("TEXT 10,260,\"TSS24.BF2\",0,1,1,\"机滤\"\r\n"));
        // 260 / 8 is 32, and adding 9 gives 41 mm.
        assertTrue(written.contains("SIZE 56 mm,41 mm\r\n")); // ten lines: 260 / 8 + 9
    }

    @Test
    public void testModeWithoutJsonStillConnectsAndPrints() throws Exception {
        final PrinterHost host = new PrinterHost();
        // With extra_test set and no JSON, the screen still connects, and the label it prints
        // contains the equals line.
        assertTrue(firstLabel(host, intent(null).putExtra("extra_test", true)).contains(EQ));
    }

    @Test
    public void unreadableJsonIsReported() {
        Robolectric.buildActivity(GPrinterAct.class, intent("{\"returnObject\":{}}")).setup();
        // No PrinterHost is made here, and the toast is checked right after setup.
        assertEquals("数据解析失败！", ShadowToast.getTextOfLatestToast());
    }
}
