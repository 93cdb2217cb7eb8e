package com.torderel.print.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options for a barcode print item; no caller sets any, so it carries none. It crosses processes with the item.
 */
public class BarCodeParams implements Parcelable {

    public BarCodeParams() {
    }

    /**
     * Reads nothing, matching writeToParcel; any field added must be read here in the order it is
     * written.
     */
    protected BarCodeParams(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<BarCodeParams> CREATOR = new Parcelable.Creator<BarCodeParams>() {
        @Override
        public BarCodeParams createFromParcel(Parcel source) {
            return new BarCodeParams(source);
        }

        @Override
        public BarCodeParams[] newArray(int size) {
            return new BarCodeParams[size];
        }
    };
}
