/*
 * Holds the receipt printing options a caller sets: order title, merchant name, operator number
 * and whether the sales slip is shown. It travels inside Config both through a parcel and through
 * Java serialization. writeToParcel and readFromParcel use one fixed order: three strings, then
 * one int.
 */
package com.torderel.cashbox.minisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PrintPreference implements Parcelable,Serializable{

    /** 签购单显示*/
    public static final int SALESLIP_SHOW = 0;

    /** 签购单隐藏*/
    public static final int SALESLIP_HIDE = 1;

    /**订单标题（签购单显示）*/
    private String orderTitle;

    /** 商户名称（签购单显示）*/
    private String merchantName;

    /** 操作员号（签购单显示）*/
    private String operatorNo;

    /** 是否显示iboxpay的签购单信息：0：显示  1：不显示*/
    private int displayTordeRelSaleSlip;

    public String getOperatorNo() {
        return operatorNo;
    }

    public void setOperatorNo(String operatorNo) {
        this.operatorNo = operatorNo;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public int getDisplayTordeRelSaleSlip() {
        return displayTordeRelSaleSlip;
    }

    /**
     * Stores any int; nothing limits it to SALESLIP_SHOW or SALESLIP_HIDE. A new object starts at
     * 0, which equals SALESLIP_SHOW.
     */
    public void setDisplayTordeRelSaleSlip(int displayTordeRelSaleSlip) {
        this.displayTordeRelSaleSlip = displayTordeRelSaleSlip;
    }

    /**
     * Leaves the three strings null; they still pass through a parcel and come back null.
     */
    public PrintPreference() {
    }

    /**
     * Lets Parcel rebuild a PrintPreference, as Config does when reading its own parcel, through
     * the private constructor.
     */
    public static final Creator<PrintPreference> CREATOR = new Creator<PrintPreference>() {
        @Override
        public PrintPreference createFromParcel(Parcel source) {
            return new PrintPreference(source);
        }

        @Override
        public PrintPreference[] newArray(int size) {
            return new PrintPreference[size];
        }
    };

    private PrintPreference(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Reads in writeToParcel's order with the int last; a new field must be added at the same
     * place on both sides, or every value after it is misread.
     */
    public void readFromParcel(Parcel source){
        orderTitle = source.readString();
        merchantName = source.readString();
        operatorNo = source.readString();
        displayTordeRelSaleSlip = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderTitle);
        dest.writeString(merchantName);
        dest.writeString(operatorNo);
        dest.writeInt(displayTordeRelSaleSlip);
    }
}
