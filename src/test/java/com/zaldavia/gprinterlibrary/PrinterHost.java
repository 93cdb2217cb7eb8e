/*
 * Sets up Robolectric's Bluetooth so that the app under test finds one bonded printer and can open
 * an RFCOMM socket to it, and collects every byte the app writes there. The constructor grants the
 * Bluetooth permissions and registers the device under MAC and NAME as bonded. It then creates the
 * shadow socket for the serial-port UUID and starts a daemon thread that copies the socket's
 * output sink into the written buffer. Tests read that buffer with written, empty it with clear,
 * and send the app one status byte with answer. They wait with until, which drains the main looper
 * between checks.
 */
package com.zaldavia.gprinterlibrary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The host's side of the printer tests: one bonded Bluetooth printer, and what is written to its
 * SPP socket.
 */
public final class PrinterHost {
    public static final String MAC = "00:11:22:33:44:55";
    public static final String NAME = "Printer-01";
    /**
     * A sample reply with two top rows, two service sections that each have a division title, a
     * description and one priced item, and one bottom row; the tests assert on these strings.
     */
    public static final String JSON = "{\"errorCode\":\"100\",\"result\":true,\"returnObject\":{"
            + "\"top\":[{\"title\":\"车行\"},{\"title\":\"车辆：粤A1\"}],"
            + "\"serviceList\":[{\"divisionTitle\":\"项目\",\"describe\":\"价格\",\"dataList\":[{\"abbreviation\":\"洗车\",\"priceExplanation\":\"30\"}]},"
            + "{\"divisionTitle\":\"配件\",\"describe\":\"价格\",\"dataList\":[{\"abbreviation\":\"机油\",\"priceExplanation\":\"90\"}]}],"
            + "\"bottom\":[{\"title\":\"谢谢\"}]}}";

    public final BluetoothDevice device;
    public final ShadowBluetoothSocket socket;
    /**
     * Guarded by its own monitor, because the drain thread appends to it while test code reads or
     * resets it.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    public PrinterHost() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // The app finds the printer through the adapter's set of bonded devices.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        // The standard Serial Port Profile UUID.
        socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        Thread drain = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[512];
                while (true) {
                    try {
                        // A positive count is appended and the loop reads again at once. A count
                        // of zero, end of stream (-1) or an exception leads to a 10 ms pause
                        // before the next poll.
                        int n = socket.getOutputStreamSink().read(buffer);
                        if (n > 0) {
                            synchronized (written) {
                                written.write(buffer, 0, n);
                            }
                            continue;
                        }
                    } catch (IOException e) {
                        // no live writer at the moment
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // Interrupting the thread is the only way out of the loop.
                        return;
                    }
                }
            }
        });
        // A daemon thread, so the endless loop does not keep the JVM alive after the tests.
        drain.setDaemon(true);
        drain.start();
    }

    /** What the app has written to the printer so far, as GBK text. */
    public String written() {
        synchronized (written) {
            // Decoding as GBK turns the Chinese text back into characters, and the ASCII command
            // bytes come out unchanged.
            return new String(written.toByteArray(), Charset.forName("GBK"));
        }
    }

    public void clear() {
        synchronized (written) {
            written.reset();
        }
    }

    /** The printer sends one byte back (a status answer). */
    public void answer() throws IOException {
        // Writes the byte 0 to the socket's input side, where the app reads it as the printer's
        // reply.
        socket.getInputStreamFeeder().write(0);
        socket.getInputStreamFeeder().flush();
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Each round first runs the tasks posted to the main looper, so work the app posts
            // from worker threads can take effect between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Fails the test once 20 s pass without the condition holding. A condition that throws
        // ends the wait at once, because the exception propagates.
        assertTrue("timed out", false);
    }
}
