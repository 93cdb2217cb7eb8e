/*
 * Wraps an IPrintManager so that callers need not handle RemoteException, and passes the app's own
 * package name with each job it submits. Each method forwards to the service; when the remote call
 * fails, it returns null, -1 or nothing instead of throwing.
 */
package com.torderel.print;

import android.annotation.NonNull;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.torderel.print.model.PrintJobInfo;
import com.torderel.print.model.PrintJobStatusResponse;

import java.util.List;

public final class PrintManager {

    private Context mContext;

    private IPrintManager mService;

    private static final String LOG_TAG = "Torderel PrintManager";

    private static final boolean DEBUG = false;

    private String mPackageName;

    public PrintManager(@NonNull Context context, @NonNull IPrintManager service) {
        mContext = context;
        mService = service;
        // Captured once here and sent with every print call.
        mPackageName = context.getPackageName();
    }

    public PrintJobStatusResponse printLocaleJob(@NonNull PrintJobInfo printJobInfo, IPrintJobStatusCallback callback) {
        try {
            return mService.printLocaleJob(mPackageName, printJobInfo, callback);
        } catch (RemoteException e) {
            // DEBUG is false, so the failure goes unlogged and the method falls through to return
            // null.
            if (DEBUG) Log.d(LOG_TAG, "printLocaleTask: ", e);
        }
        return null;
    }

    /**
     * A failed remote call is swallowed, so the caller cannot tell whether the cloud job was
     * submitted.
     */
    public void printCloudJob(@NonNull PrintJobInfo printJobInfo, @NonNull ICloudPrintJobStatusCallback callback, List<String> docIds) {
        try {
            mService.printCloudJob(mPackageName, printJobInfo, callback, docIds);
        } catch (RemoteException e) {
            if (DEBUG) Log.d(LOG_TAG, "printCloudTask: ", e);
        }
    }

    public int getPrintStatus() {
        try {
            return mService.getPrintStatus();
        } catch (RemoteException e) {
            if (DEBUG) Log.d(LOG_TAG, "getPrintStatus: ", e);
        }
        // Reached only when the remote call throws RemoteException.
        return -1;
    }

    public void registerCallback(IPrintStatusCallback callback) {
        try {
            mService.registerCallback(callback);
        } catch (RemoteException e) {
            if (DEBUG) Log.d(LOG_TAG, "registerCallback: ", e);
        }
    }

    public void unregisterCallback(IPrintStatusCallback callback) {
        try {
            mService.unregisterCallback(callback);
        } catch (RemoteException e) {
            if (DEBUG) Log.d(LOG_TAG, "unregisterCallback: ", e);
        }
    }
}
