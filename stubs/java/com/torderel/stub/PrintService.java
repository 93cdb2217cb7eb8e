/*
 * Stand-in for the payment terminal's print service (the "torderel_print" system service behind
 * IPrintManager). It keeps the jobs it is given and prints each at once: the printer's status is
 * that of the last job.
 */
package com.torderel.stub;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.torderel.print.ICloudPrintJobStatusCallback;
import com.torderel.print.IPrintJobStatusCallback;
import com.torderel.print.IPrintManager;
import com.torderel.print.IPrintStatusCallback;
import com.torderel.print.model.PrintJobInfo;
import com.torderel.print.model.PrintJobStatusResponse;

import java.util.ArrayList;
import java.util.List;

public class PrintService extends IPrintManager.Stub {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PRINTED = 1;

    private final List<PrintJobInfo> mJobs = new ArrayList<>();
    private final RemoteCallbackList<IPrintStatusCallback> mCallbacks = new RemoteCallbackList<>();
    private int mStatus = STATUS_IDLE;

    public List<PrintJobInfo> getJobs() {
        return mJobs;
    }

    private String print(PrintJobInfo printJobInfo) throws RemoteException {
        mJobs.add(printJobInfo);
        String taskId = String.valueOf(mJobs.size());
        printJobInfo.setTaskId(taskId);
        mStatus = STATUS_PRINTED;
        int count = mCallbacks.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                mCallbacks.getBroadcastItem(i).onPrintStatusChanged(mStatus);
            }
        } finally {
            mCallbacks.finishBroadcast();
        }
        return taskId;
    }

    @Override
    public PrintJobStatusResponse printLocaleJob(String packageName, PrintJobInfo printJobInfo, IPrintJobStatusCallback callback)
            throws RemoteException {
        PrintJobStatusResponse response = new PrintJobStatusResponse(print(printJobInfo), mStatus);
        if (callback != null) {
            callback.onPrintJobStatusChanged(response);
        }
        return response;
    }

    @Override
    public void printCloudJob(String packageName, PrintJobInfo printJobInfo, ICloudPrintJobStatusCallback callback,
                              List<String> docIds) throws RemoteException {
        print(printJobInfo);
        if (callback != null && docIds != null) {
            for (String docId : docIds) {
                callback.onCloudPrintJobStatusChanged(docId, mStatus);
            }
        }
    }

    @Override
    public int getPrintStatus() {
        return mStatus;
    }

    @Override
    public void registerCallback(IPrintStatusCallback callback) {
        mCallbacks.register(callback);
    }

    @Override
    public void unregisterCallback(IPrintStatusCallback callback) {
        mCallbacks.unregister(callback);
    }
}
