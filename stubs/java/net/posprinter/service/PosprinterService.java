// Stand-in for the Xprinter SDK's net.posprinter.service.PosprinterService (not served by any
// registry): a bound service whose binder talks to a printer over its Bluetooth SPP socket.
package net.posprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PosprinterService extends Service {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothSocket socket;
    private final MyBinder binder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                closeSocket();
            }
        });
        executor.shutdown();
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
    }

    private void result(final UiExecute execute, final boolean ok) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    execute.onsucess();
                } else {
                    execute.onfailed();
                }
            }
        });
    }

    public class MyBinder extends Binder implements IMyBinder {
        @Override
        public void connectBtPort(final String bluetoothAddress, final UiExecute execute) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    closeSocket();
                    try {
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        adapter.cancelDiscovery();
                        socket = adapter.getRemoteDevice(bluetoothAddress).createRfcommSocketToServiceRecord(SPP_UUID);
                        socket.connect();
                        result(execute, true);
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                        closeSocket();
                        result(execute, false);
                    }
                }
            });
        }

        @Override
        public void writeDataByYouself(final UiExecute execute, final ProcessData processData) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (socket == null) {
                            throw new IOException("not connected");
                        }
                        OutputStream out = socket.getOutputStream();
                        List<byte[]> list = processData.processDataBeforeSend();
                        for (byte[] bytes : list) {
                            if (bytes != null) {
                                out.write(bytes);
                            }
                        }
                        out.flush();
                        result(execute, true);
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                        result(execute, false);
                    }
                }
            });
        }
    }
}
