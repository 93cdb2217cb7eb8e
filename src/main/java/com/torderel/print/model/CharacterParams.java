package com.torderel.print.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options for a text print item; no caller sets any, so it carries none. It crosses processes with the item.
 */
public class CharacterParams implements Parcelable {

    public CharacterParams() {
    }

    /**
     * Reads nothing, matching writeToParcel; any field added must be read here in the order it is
     * written.
     */
    protected CharacterParams(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<CharacterParams> CREATOR = new Parcelable.Creator<CharacterParams>() {
        @Override
        public CharacterParams createFromParcel(Parcel source) {
            return new CharacterParams(source);
        }

        @Override
        public CharacterParams[] newArray(int size) {
            return new CharacterParams[size];
        }
    };
}
