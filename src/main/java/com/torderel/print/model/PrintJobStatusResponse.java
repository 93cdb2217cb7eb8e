/*
 * Pairs a task id with an int status, with no setters, and can cross processes as a Parcelable.
 */
package com.torderel.print.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The print service's answer about a job: the job's task id and its status.
 */
public class PrintJobStatusResponse implements Parcelable {

    private String taskId;

    private int status;

    public PrintJobStatusResponse(String taskId, int status) {
        this.taskId = taskId;
        this.status = status;
    }

    /**
     * Reads in the order writeToParcel writes: string, then int. Changing one order without the
     * other corrupts both fields.
     */
    protected PrintJobStatusResponse(Parcel in) {
        taskId = in.readString();
        status = in.readInt();
    }

    public String getTaskId() {
        return taskId;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        // 0 means none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeInt(status);
    }

    /**
     * The receiving side of IPrintJobStatusCallback uses this to rebuild the response after
     * reading a presence flag of 1.
     */
    public static final Parcelable.Creator<PrintJobStatusResponse> CREATOR = new Parcelable.Creator<PrintJobStatusResponse>() {
        @Override
        public PrintJobStatusResponse createFromParcel(Parcel source) {
            return new PrintJobStatusResponse(source);
        }

        @Override
        public PrintJobStatusResponse[] newArray(int size) {
            return new PrintJobStatusResponse[size];
        }
    };
}
