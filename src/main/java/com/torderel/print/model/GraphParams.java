/*
 * Holds gravity, width and height for a graph print item and carries them across Binder as a
 * Parcelable. The three ints are written and read in the fixed order gravity, width, height, so
 * the parcel constructor rebuilds exactly what writeToParcel emitted.
 */
package com.torderel.print.model;

import android.annotation.IntDef;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GraphParams implements Parcelable {

    public static final int GRAPH_GRAVITY_LEFT = 0;

    public static final int GRAPH_GRAVITY_CENTER = 1;

    public static final int GRAPH_GRAVITY_RIGHT = 2;

    public static final int DEFAULT_WIDTH = 0;

    public static final int DEFAULT_HEIGHT = 0;

    /**
     * Width and height stay 0 and gravity stays left unless a constructor or setter replaces them.
     */
    private int width = DEFAULT_WIDTH;

    private int height = DEFAULT_HEIGHT;

    private int gravity = GRAPH_GRAVITY_LEFT;

    /**
     * Source-only annotation, so at runtime gravity is a plain int and setGravity accepts any
     * value.
     */
    @IntDef(flag = true, value = {GRAPH_GRAVITY_LEFT, GRAPH_GRAVITY_CENTER, GRAPH_GRAVITY_RIGHT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GraphParamsGravity {
    }

    public GraphParams() {

    }

    public GraphParams(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public GraphParams(int gravity, int width, int height) {
        this.gravity = gravity;
        this.width = width;
        this.height = height;
    }

    /**
     * Used by CREATOR; it expects the parcel to be positioned at the first of the three ints.
     */
    public GraphParams(Parcel parcel) {
        readFromParcel(parcel);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match readFromParcel, because all three values are ints and swapping two
        // writes would silently swap them on the reading side.
        dest.writeInt(this.gravity);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    /**
     * Overwrites all three fields and advances the parcel by three ints.
     */
    public void readFromParcel(Parcel source) {
        gravity = source.readInt();
        width = source.readInt();
        height = source.readInt();
    }

    public static final Parcelable.Creator<GraphParams> CREATOR = new Parcelable.Creator<GraphParams>() {
        @Override
        public GraphParams createFromParcel(Parcel source) {
            return new GraphParams(source);
        }

        @Override
        public GraphParams[] newArray(int size) {
            return new GraphParams[size];
        }
    };
}
