/*
 * Holds string key and value pairs, such as the order, card and partner details named by the key
 * constants, and sends them across processes as a Parcelable. The map is written as an entry count
 * followed by key and value strings in pairs, and readFromParcel rebuilds a new HashMap from them.
 * The map field can be null: put creates it on demand and get returns null for it, while getMap
 * hands the null out as is.
 */
package com.torderel.cashbox.minisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ParcelableMap implements Parcelable{

    public final static String ORDER_NO = "orderNo";
    //经度
    public final static String LONGITUDE = "longitude";
    //纬度
    public final static String LATITUDE = "latitude";
    //是否直接打印
    public final static String DIRECT_PRINTING = "isPrint";
    public final static String TERMINAL_ID = "terminal_id";
    public final static String MERCHANT_ID = "merchant_id";
    public final static String TRANS_TYPE = "trans_type";
    public final static String MEMO = "memo";

    public final static String ACQUIRER = "acquirer";

    public final static String BANK_CODE = "bank_code";
    public final static String AUTH_NO = "auth_no";
    public final static String REFER_NO = "refer_no";
    public final static String CARD_NO = "card_no";
    public final static String VOUCHER_NO = "voucher_no";
    public final static String BATCH_NO = "batch_no";
    public final static String MERCHANT_NAME = "merchant_name";
    public final static String TRANSACTION_TIME = "transaction_time";
    public final static String RESV = "resv";
    public final static String TRANS_AMOUNT = "amount";
    public final static String PARTNER_TRADE_NO = "outTradeNo";
    public final static String CALL_BACK_URL = "callbackUrl";
    public final static String CB_TRADE_NO = "cbTradeNo";
    //资金到账期限
    public final static String CUT_OFF_TIME = "cutOffTime";
    public final static String ORDER_TIME = "orderTime";
    //发卡行
    public final static String ISSUER = "issuer";

    public final static String TRANSACTION_ID = "transactionId";

    //交易签名
    public final static String SIGNATURE_BITMAP = "signatureBitmap";
    //iBoxPay平台商户号
    public final static String IBOX_MCHTNO = "iboxMchtNo";
    //userId（第三方系统用户唯一标识)
    public final static String PARTNER_USERID = "partnerUserId";
    //合作商户ID,服务商唯一标识
    public final static String PARTNER_ID = "partnerId";

    //支付方式
    public final static String PAY_TYPE = "payType";
    //操作员号
    public final static String OPERATOR_NO = "operatorNo";

    //打印单号
    public final static String PRINT_ORDER_NO = "printOrder";

    //APP端交易凭条标题
    public static final String SUBJECT = "subject";

    //来源标识
    public static final String FROM_SOURCE = "from_source";

    /**
     * Set by the public constructor, but null after reading a parcel whose count was 0, which is
     * what both a null map and an empty map write.
     */
    private Map<String,String> map;

    /**
     * Creates the map if a parcel left it null; a repeated key replaces the earlier value, and
     * HashMap also accepts null keys and values.
     */
    public void put(String key,String value){
        if(map==null){
            map = new HashMap<>();
        }
        map.put(key,value);
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value, so the two cases
     * cannot be told apart here.
     */
    public String get(String key){
        if(map==null){
            return null;
        }
        return map.get(key);
    }

    /**
     * Returns the field itself, not a copy, so changes made through it change this object; callers
     * must allow for null.
     */
    public Map<String, String> getMap() {
        return map;
    }

    public static final Creator<ParcelableMap> CREATOR = new Creator<ParcelableMap>() {
        @Override
        public ParcelableMap createFromParcel(Parcel source) {
            return new ParcelableMap(source);
        }

        @Override
        public ParcelableMap[] newArray(int size) {
            return new ParcelableMap[size];
        }
    };

    private ParcelableMap(Parcel source){
        readFromParcel(source);
    }


    public ParcelableMap() {
        map = new HashMap<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null map and an empty one give the same output, a single 0.
        if(map==null){
            dest.writeInt(0);
        }else {
            Set<Map.Entry<String, String>> entrySet = map.entrySet();
            dest.writeInt(entrySet.size());
            // HashMap iteration order is not fixed, but the reader puts the pairs back into a
            // HashMap, so order does not matter. Example: a map holding amount=100 writes the int
            // 1, then the strings amount and 100.
            for (Map.Entry<String, String> entry : entrySet) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }

    public void readFromParcel(Parcel source){
        // A fresh map is made on every read, so entries held before the call are dropped rather
        // than merged.
        map = new HashMap<>();
        int size = source.readInt();
        // A count of zero or below sets the map to null instead of leaving it empty, so getMap
        // after an empty round trip returns null.
        if(size>0){
            for(int i=0;i<size;i++){
                String key = source.readString();
                String value = source.readString();
                map.put(key,value);
            }
        }else {
            map = null;
        }

    }
}
