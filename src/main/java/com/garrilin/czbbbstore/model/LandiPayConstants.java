package com.garrilin.czbbbstore.model;

/**
 *  联迪刷卡POS对接常量
 *
 */
public class LandiPayConstants {

	/**
	 * 签到Request requestCode
	 */
    public static final int requestCodeSignIn = 1001;
    /**
     * 消费Request requestCode
     */
    public static final int requestCodePay = 1002;
    /**
     * 消费撤销Request requestCode
     */
    public static final int requestCodePayCancel = 1003;
    /**
     * 退货 Request requestCode
     */
    public static final int requestCodeBackGoods = 1004;
    /**
     * 卡余额查询 Request requestCode
     */
    public static final int requestCodeQueryRemainMoney = 1005;
    /**
     * 批结算 Request requestCode
     */
    public static final int requestCodeJiesuan = 1006;
    /**
     * 系统管理 Request requestCode
     */
    public static final int requestCodeSysMnt = 1007;
    /**
     * 打印 Request requestCode
     */
    public static final int requestCodePrint = 1008;
    /**
     * 初始化打印机Request requestCode
     */
    public static final int requestCodePrinterInit = 1009;
    /**
     * 查询终端参数Request requestCode
     */
    public static final int requestCodeQueryDeviceInfo = 1010;
    /**
     * 查询系统管理密码Request requestCode
     */
    public static final int requestCodeQueryAdminPwd = 1011;
    /**
     * 查询交易记录Request requestCode
     */
    public static final int requestCodeQueryTrade = 1012;
    /**
     * 微信支付Request requestCode
     */
    public static final int requestCodeWechatPay = 1013;
    /**
     * 微信支付撤销Request requestCode
     */
    public static final int requestCodeWechatPayCancel = 1014;
    /**
     * 支付宝支付Request requestCode
     */
    public static final int requestCodeAliPay = 1015;
    /**
     * 支付宝支付撤销Request requestCode
     */
    public static final int requestCodeAliPayCancel = 1016;
    /**
     * 通联钱包支付Request requestCode
     */
    public static final int requestCodeLandiPay = 1017;
    /**
     * 通联钱包支付撤销Request requestCode
     */
    public static final int requestCodeLandiPayCancel = 1018;
    /**
     * 优惠券核销Request requestCode
     */
    public static final int requestCodeCouponUsed = 1019;
    /**
     * 扫码Request requestCode
     */
    public static final int requestCodeScanCode = 1020;
    /**
     *  银联钱包码支付request code
     */
    public static final int requestCodeBankUnionPay = 1021;
    /**
     * 银联钱包码支付 撤销 request code
     */
    public static final int requestCodeBankUnionPayCancel = 1022;
    /**
     * 银联钱包码支付 退货 request code
     */
    public static final int requestCodeBankUnionPayBackGoods = 1023;
    /**
     * 查询上一笔 request code
     */
    public static final int requestCodeQueryLast = 1024;

    /**
     * 收款 request code
     */
    public static final int requestCodeCash = 1031;
    /**
     * 退款 request code
     */
    public static final int requestCodeCashBack = 1032;
    
    /**
     * 签到Request requestCode transName
     */
    public static final String transNameSignIn = "签到";
    /**
     * 消费Request requestCode transName
     */
    public static final String transNamePay = "消费";
    /**
     * 消费撤销Request requestCode transName
     */
    public static final String transNamePayCancel = "消费撤销";
    /**
     * 退货 Request requestCode transName
     */
    public static final String transNameBackGoods = "退货";
    /**
     * 卡余额查询 Request requestCode  transName
     */
    public static final String transNameQueryRemainMoney = "余额查询";
    /**
     * 批结算 Request requestCode transName
     */
    public static final String transNameJiesuan = "结算";
    /**
     * 系统管理 Request transName
     */
    public static final String transNameSysMnt = "系统管理";
    /**
     * 打印 Request requestCode transName
     */
    public static final String transNamePrint = "打印";
    /**
     * 初始化打印机Request requestCode transName
     */
    public static final String transNamePrinterInit = "初始化打印机";
    /**
     * 查询终端参数Request requestCode  transName
     */
    public static final String transNameQueryDeviceInfo = "终端参数";
    /**
     * 查询系统管理密码Request requestCode transName
     */
    public static final String transNameQueryAdminPwd = "系统管理员密码";
    /**
     * 查询交易记录Request requestCode  transName
     */
    public static final String transNameQueryTrade = "交易查询";
    /**
     * 微信支付Request requestCode transName
     */
    public static final String transNameWechatPay = "微信支付";
    /**
     * 微信支付撤销Request requestCode  transName
     */
    public static final String transNameWechatPayCancel = "微信支付撤销";
    /**
     * 支付宝支付Request requestCode  transName
     */
    public static final String transNameAliPay = "支付宝支付";
    /**
     * 支付宝支付撤销Request requestCode  transName
     */
    public static final String transNameAliPayCancel = "支付宝支付撤销";
    /**
     * 通联钱包支付Request requestCode  transName
     */
    public static final String transNameLandiPay = "通联钱包支付";
    /**
     * 通联钱包支付撤销Request requestCode  transName
     */
    public static final String transNameLandiPayCancel = "通联钱包支付撤销";
    /**
     * 优惠券核销Request requestCode transName
     */
    public static final String transNameCouponUsed = "优惠券核销";
    /**
     * 扫码Request requestCode transName
     */
    public static final String transNameScanCode = "扫码";
    /**
     * 银联钱包支付Request requestCode transName
     */
    public static final String transNameBankUnionPay = "银联钱包查询";
    /**
     * 银联钱包支付撤销Request requestCode transName
     */
    public static final String transNameBankUnionPayCancel = "银联钱包撤销";
    /**
     * 银联钱包 退货 request code transName
     */
    public static final String transNameBankUnionPayBackGoods = "银联钱包退货";
    /**
     * 查询上一笔 request code transName
     */
    public static final String transNameQueryLast = "末笔查村";

    /**
     * 收款 requestCode transName
     */
    public static final String transNameCash = "收款";
    /**
     * 退款 requestCode transName
     */
    public static final String transNameCashBack = "退款";
}
