/*
 * Collects the print items of one job in order and parcels them as a list. Only the item list goes
 * into the parcel; the task id and callback stay on the object that set them.
 */
package com.torderel.print.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.torderel.print.IPrintJobStatusCallback;

import java.util.ArrayList;
import java.util.List;

public class PrintJobInfo implements Parcelable {

    /**
     * When a list is passed in, this holds the caller's list itself, so later changes through
     * either reference show in the other.
     */
    private List<PrintItemJobInfo> listPrintTask;

    private String mTaskId;

    private IPrintJobStatusCallback mCallback;

    public PrintJobInfo() {
        listPrintTask = new ArrayList<>();
    }

    public PrintJobInfo(List<PrintItemJobInfo> printItemJobInfoList) {
        // A null list becomes an empty one, so listPrintTask is non-null after every constructor.
        if (printItemJobInfoList == null) {
            listPrintTask = new ArrayList<PrintItemJobInfo>();
        } else {
            listPrintTask = printItemJobInfoList;
        }
    }

    public PrintJobInfo(Parcel in) {
        listPrintTask = new ArrayList<>();
        // readList restores each item through PrintItemJobInfo's CREATOR, in the order writeList
        // wrote them.
        in.readList(listPrintTask, PrintItemJobInfo.class.getClassLoader());
    }

    /**
     * Null items are refused and false is returned instead of storing them.
     */
    public boolean addPrintItemJobTask(PrintItemJobInfo printItemJobInfo) {
        if (printItemJobInfo == null) {
            return false;
        }
        return listPrintTask.add(printItemJobInfo);
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter this job.
     */
    public List<PrintItemJobInfo> getPrintJobItemsTask() {
        return listPrintTask;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(listPrintTask);
    }

    public static final Parcelable.Creator<PrintJobInfo> CREATOR = new Parcelable.Creator<PrintJobInfo>() {
        @Override
        public PrintJobInfo createFromParcel(Parcel source) {
            return new PrintJobInfo(source);
        }

        @Override
        public PrintJobInfo[] newArray(int size) {
            return new PrintJobInfo[size];
        }
    };

    public IPrintJobStatusCallback getCallback() {
        return mCallback;
    }

    public void setCallback(IPrintJobStatusCallback callback) {
        this.mCallback = callback;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }
}
