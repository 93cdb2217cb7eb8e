/*
 * Holds the SDK settings an app supplies: an app code, partner and merchant identifiers, a
 * signature flag, an auto-print flag and an optional PrintPreference. It crosses process
 * boundaries as a Parcelable, where writeToParcel and readFromParcel must keep the same field
 * order. It can also go through Java serialization. autoPrint is kept only by serialization, so a
 * Config rebuilt from a parcel has it false.
 */
package com.torderel.cashbox.minisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * sdk配置类
 */

public class Config implements Parcelable, Serializable {

    /**
     * Static fields, including config below, are left out of Java serialization; only the instance
     * fields and the PrintPreference are written.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A single class-level slot shared by all code in the process; nothing in this class reads or
     * writes it.
     */
    public static Config config;

    /**
     * 是否开启签名
     */
    private boolean showSignature;

    /**
     * 自动打印（不写入Parcel）
     */
    private boolean autoPrint;

    /**
     * appCode
     */
    private String appCode;

    /**
     * userId（第三方系统用户唯一标识)
     */
    private String partnerUserId;

    /**
     * iBoxPay平台商户号
     */
    private String iboxMchtNo;

    /**
     * 合作商户ID,服务商唯一标识
     */
    private String partnerId;

    /**
     * May be null; Config(String) leaves it null, and a null value goes through the parcel as a
     * null marker and comes back null.
     */
    private PrintPreference mPrintPreference;

    public Config(String appCode) {
        this(appCode,null);
    }

    /**
     * Sets only the app code and print preference; the booleans start false and the identifiers
     * null until their setters run.
     */
    public Config(String appCode,PrintPreference printPreference) {
        setAppCode(appCode);
        setPrintPreference(printPreference);
    }

    /**
     * Used by Parcel to rebuild Config objects; each starts from defaults and is filled by
     * readFromParcel through the private constructor.
     */
    public static final Creator<Config> CREATOR = new Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel source) {
            return new Config(source);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };

    private Config(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes as one byte, 1 for true and 0 for false; readFromParcel treats any
        // nonzero byte as true.
        dest.writeByte((byte) (showSignature ? 1 : 0));
        dest.writeString(appCode);
        dest.writeString(partnerUserId);
        dest.writeString(iboxMchtNo);
        dest.writeString(partnerId);
        // writeParcelable records the class name before the fields, so readParcelable can find
        // PrintPreference.CREATOR on the reading side.
        dest.writeParcelable(mPrintPreference, flags);
    }

    /**
     * Reads in exactly the order writeToParcel writes: one byte, four strings, then the
     * preference; changing one side alone shifts every later field. Being public, it can also
     * overwrite the fields of an existing instance.
     */
    public void readFromParcel(Parcel source){
        showSignature = source.readByte()!=0;
        appCode = source.readString();
        partnerUserId = source.readString();
        iboxMchtNo = source.readString();
        partnerId = source.readString();
        // The PrintPreference class loader is passed so the recorded class name can be resolved
        // when unmarshalling.
        mPrintPreference = source.readParcelable(PrintPreference.class.getClassLoader());
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppCode() {
        return appCode;
    }

    public boolean isAutoPrint() {
        return autoPrint;
    }

    public void setAutoPrint(boolean autoPrint) {
        this.autoPrint = autoPrint;
    }

    public String getPartnerUserId() {
        return partnerUserId;
    }

    public void setPartnerUserId(String partnerUserId) {
        this.partnerUserId = partnerUserId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getIboxMchtNo() {
        return iboxMchtNo;
    }

    public void setIboxMchtNo(String iboxMchtNo) {
        this.iboxMchtNo = iboxMchtNo;
    }

    public boolean isShowSignature() {
        return showSignature;
    }

    public void setShowSignature(boolean showSignature) {
        this.showSignature = showSignature;
    }

    public PrintPreference getPrintPreference() {
        return mPrintPreference;
    }

    public void setPrintPreference(PrintPreference printPreference) {
        mPrintPreference = printPreference;
    }

}
