/*
 * Describes one print item, text, barcode or bitmap, along with its parameters object, and parcels
 * it for transfer. The public constructors fix the type from the static types of their arguments.
 * The parcel constructor reads the type first and then unpacks content and params from
 * writeValue's self-describing format.
 */
package com.torderel.print.model;

import android.annotation.IntDef;
import android.annotation.NonNull;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PrintItemJobInfo implements Parcelable {

    public static final int TYPE_CHARACTER = 1;

    public static final int TYPE_BARCODE = 2;

    public static final int TYPE_GRAPH = 3;

    /**
     * A String for text and barcode items and a Bitmap for graph items; callers cast according to
     * type.
     */
    private Object content;

    /**
     * The matching CharacterParams, BarCodeParams or GraphParams, which may be null.
     */
    private Object params;

    private int type;

    @IntDef(value = {TYPE_CHARACTER, TYPE_BARCODE, TYPE_GRAPH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PrintItemJobType {
    }

    public PrintItemJobInfo(@NonNull Parcel in) {
        // Mirrors writeToParcel: type first, then content and params as values
        int itemType = in.readInt();
        // A type other than 1, 2 or 3 matches no case, leaving content and params null and type 0.
        switch (itemType) {
            case TYPE_CHARACTER:
                // readValue restores each object from its own type tag; the class loader comes
                // into play when the value is a Parcelable, such as the params.
                initPrintTask(in.readValue(String.class.getClassLoader()), in.readValue(CharacterParams.class.getClassLoader()), TYPE_CHARACTER);
                break;
            case TYPE_BARCODE:
                initPrintTask(in.readValue(String.class.getClassLoader()), in.readValue(BarCodeParams.class.getClassLoader()), TYPE_BARCODE);
                break;
            case TYPE_GRAPH:
                initPrintTask(in.readValue(Bitmap.class.getClassLoader()), in.readValue(GraphParams.class.getClassLoader()), TYPE_GRAPH);
                break;
        }
    }

    /**
     * The overloads choose the type: a String with CharacterParams gives TYPE_CHARACTER, a String
     * with BarCodeParams gives TYPE_BARCODE, and a Bitmap with GraphParams gives TYPE_GRAPH.
     */
    public PrintItemJobInfo(@NonNull String content, CharacterParams params) {
        initPrintTask(content, params, TYPE_CHARACTER);
    }

    public PrintItemJobInfo(@NonNull String content, BarCodeParams params) {
        initPrintTask(content, params, TYPE_BARCODE);
    }

    public PrintItemJobInfo(@NonNull Bitmap content, GraphParams params) {
        initPrintTask(content, params, TYPE_GRAPH);
    }

    /**
     * The setters are private, so an item's content, params and type are fixed once it is
     * constructed.
     */
    private void initPrintTask(@NonNull Object content, Object params, int type) {
        setContent(content);
        setParams(params);
        setType(type);
    }

    public Object getContent() {
        return content;
    }

    private void setContent(Object content) {
        this.content = content;
    }

    public Object getParams() {
        return params;
    }

    private void setParams(Object params) {
        this.params = params;
    }

    public int getType() {
        return type;
    }

    private void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        // writeValue tags each object with its kind, so the content and params must be kinds
        // writeValue accepts, such as String or Parcelable.
        dest.writeValue(this.content);
        dest.writeValue(this.params);
    }

    public static final Parcelable.Creator<PrintItemJobInfo> CREATOR = new Parcelable.Creator<PrintItemJobInfo>() {
        @Override
        public PrintItemJobInfo createFromParcel(Parcel source) {
            return new PrintItemJobInfo(source);
        }

        @Override
        public PrintItemJobInfo[] newArray(int size) {
            return new PrintItemJobInfo[size];
        }
    };
}
