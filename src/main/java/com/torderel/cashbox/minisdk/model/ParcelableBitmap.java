/*
 * Wraps a single Bitmap, possibly null, so it can be passed as one Parcelable value; writing and
 * reading delegate to the bitmap's own parcel form.
 */
package com.torderel.cashbox.minisdk.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableBitmap implements Parcelable{

    private Bitmap mBitmap;

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public ParcelableBitmap() {

    }

    public static final Creator<ParcelableBitmap> CREATOR = new Creator<ParcelableBitmap>() {
        @Override
        public ParcelableBitmap createFromParcel(Parcel source) {
            return new ParcelableBitmap(source);
        }

        @Override
        public ParcelableBitmap[] newArray(int size) {
            return new ParcelableBitmap[size];
        }
    };

    /**
     * Protected so subclasses can reuse the parcel read; it fills the bitmap through
     * readFromParcel.
     */
    protected ParcelableBitmap(Parcel source){
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The caller's flags are handed on to the bitmap. A null bitmap is written as a null marker.
        dest.writeParcelable(mBitmap,flags);
    }

    public void readFromParcel(Parcel source){
        // The Bitmap class loader resolves the class name written by writeParcelable; a null
        // marker gives a null bitmap.
        mBitmap = source.readParcelable(Bitmap.class.getClassLoader());
    }
}
