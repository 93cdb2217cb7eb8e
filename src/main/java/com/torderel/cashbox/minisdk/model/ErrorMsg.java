/*
 * Carries one error as a code string plus a readable message, and moves it between processes as a
 * Parcelable of two strings. The constants are the codes the SDK defines, grouped by number:
 * SDK-1xxx for device authorization, SDK-3xxx for connecting to the SDK service, SDK-5xxx for the
 * trade flow, SDK-6001 for user cancellation, SDK-7xxx for QR-code payment and SDK-0001 for
 * anything unknown. Both fields are plain and unchecked, so any string, null included, can be
 * stored and sent.
 */
package com.torderel.cashbox.minisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于解析 SDK 提供给第三方 APP 的错误信息
 * 也用于解析从后台返回的交易错误号、错误信息
 * */
public class ErrorMsg implements Parcelable{

    /**
     * 用户手动取消交易
     */
    public static final String CODE_USR_CANCELED = "SDK-6001";


    /**
     * 交易并发冲突：已有交易流程处于Authing状态
     */
    public static final String CODE_TRADING_FAILED_ALREADY_IN_AUTHING_STATE = "SDK-5007";

    /**
     * 上传交易图片失败
     * */
    public static final String CODE_TRADEIMAGE_UPLOAD_FAILED = "SDK-5001";

    /**
     * 交易并发冲突：已有交易流程处于交易状态
     */
    public static final String CODE_TRADING_FAILED_ALREADY_IN_TRADING_STATE = "SDK-5002";

    /**
     * 交易流程中网络请求异常
     * */
    public static final String CODE_TRADE_NET_ERROR = "SDK-5003";

    /**
     * 获取交易详情时发生异常
     * */
    public static final String CODE_GET_TRANSACTION_DETAIL_EXCEPTION = "SDK-5004";

    /**
     * 查询交易详情接口不支持的异常码
     * */
    public static final String CODE_GET_TRANSACTION_DETAIL_NOT_SUPPORT = "SDK-5005";

    /**
     * 撤销交易超时
     * */
    public static final String CODE_REVERSAL_TIMEOUT = "SDK-5006";

    /**
     * sdk未授权，请授权sdk才可进行相关操作
     */
    public static final String CODE_DEVICE_AUTH_HAVENT_BIND = "SDK-1002";

    /**
     * 用户在绑定流程中操作取消或超时导致绑定失败
     *
     */
    public static final String CODE_DEVICE_AUTH_CANCEL = "SDK-1001";

    /**
     * 设备注册失败
     */
    public static final String CODE_DEVICE_AUTH_REGIST_FAILED = "SDK-1003";

    /**
     * 设备认证失败
     */
    public static final String CODE_DEVICE_AUTH_AUTHENED_FAILED = "SDK-1004";

    /**
     * 设备认证时网络请求异常
     */
    public static final String CODE_DEVICE_AUTH_AUTHENED_FAILED_NET_ERROR = "SDK-1005";

    /**
     * SDK服务初始化失败，不能连接到SDK服务
     */
    public static final String CODE_SERVICE_BIND_FAILED = "SDK-3001";

    /**
     * 与SDK服务断开连接
     */
    public static final String CODE_SERVICE_BIND_DISCONNECT = "SDK-3002";

    /*--------------阿里二维码支付--------------*/

    /**
     * 其他网络交互异常
     */
    public static final String CODE_ALI_NET_ERROR = "SDK-7001";

    /**
     * 阿里支付超时
     */
    public static final String CODE_ALI_TRADE_OUTTIME = "SDK-7002";

    /**
     * 生成二维码URL为空
     */
    public static final String CODE_ALI_QRCODE_URL_NULL = "SDK-7003";

    /**
     * 生成二维码URL错误
     */
    public static final String CODE_ALI_QRCODE_URL_ERROR = "SDK-7004";

    /**
     * 取消支付（支付宝钱包支付）
     */
    public static final String CODE_ALI_TRADE_CANCELLED = "SDK-7005";

    /**
     * 取消失败请检查是否已经支付
     */
    public static final String CODE_ALI_TRADE_CANCELLED_FAIL = "SDK-7006";

    /**
     * 支付失败（支付宝钱包支付）
     */
    public static final String CODE_ALI_PAY_FAIL = "SDK-7007";

    /**
     * 该订单已被删除（支付宝钱包）
     */
    public static final String CODE_ALI_PAY_REMOVED = "SDK-7008";

    /**
     * 该订单已经超过可退款日期（支付宝钱包）
     */
    public static final String CODE_ALI_PAY_OVERDUE = "SDK-7009";

    /**
     * 订单已经退款，不能重复操作（支付宝钱包）
     */
    public static final String CODE_ALI_PAY_REFUNDED = "SDK-7010";

    /**
     * 未知异常
     */
    public static final String CODE_UNKNOW_EXCEPTION = "SDK-0001";

    /**
     * Not limited to the constants above; the constructor and setErrorCode store whatever string
     * they get, so a code is matched by comparing it with equals against a constant.
     */
    private String errorCode;

    //错误原因说明
    private String errorMsg;

    /**
     * Leaves both fields null until the setters run; a null code and message still pass through a
     * parcel and come back null.
     */
    public ErrorMsg() {
    }

    public ErrorMsg(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * Lets Parcel rebuild an ErrorMsg through the private constructor, which hands the parcel to
     * readFromParcel.
     */
    public static final Creator<ErrorMsg> CREATOR = new Creator<ErrorMsg>() {
        @Override
        public ErrorMsg createFromParcel(Parcel source) {
            return new ErrorMsg(source);
        }

        @Override
        public ErrorMsg[] newArray(int size) {
            return new ErrorMsg[size];
        }
    };

    private ErrorMsg(Parcel source){
        readFromParcel(source);
    }

    /**
     * The code is read before the message to match writeToParcel; swapping the order on one side
     * alone would return the message as the code. Being public, it can also refill an existing
     * instance.
     */
    public void readFromParcel(Parcel source){
        errorCode = source.readString();
        errorMsg = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the whole wire format: code first, message second, with no count or
        // version marker, so both sides must use the same layout.
        dest.writeString(errorCode);
        dest.writeString(errorMsg);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }


}
