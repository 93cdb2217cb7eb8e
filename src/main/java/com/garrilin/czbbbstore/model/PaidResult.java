/*
 * Bean for the result of a payment, filled either through the twelve-argument constructor or one
 * field at a time through setters. Every field is a String, including amount, so no number parsing
 * or rounding happens here. Implements Serializable, so it can be put into an Intent or a Bundle
 * as one object.
 */
package com.garrilin.czbbbstore.model;

import java.io.Serializable;

/**
 * 支付结果 (收银应用或收银盒子返回)
 */
public class PaidResult implements Serializable {

	/**
	 * Kept fixed so serialized forms stay compatible across compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Text as received; any conversion to a number happens elsewhere.
	 */
	private String amount;
	private String traceNo;
	private String referenceNo;
	private String cardNo;
	private String type;
	private String issue;
	private String batchNo;
	private String terminalId;
	private String merchantId;
	private String merchantName;
	private String transactionNumber;
	private String transmode;
	/**
	 * The fields from outTradeNo on are not covered by the constructor and stay null until their
	 * setters run.
	 */
	private String outTradeNo;
	private String tradeType;
	private String payType;
	private String cbTradeNo;
	/**
	 * The underscore is carried into the getter and setter names too.
	 */
	private String transaction_time;
	private String sourceId;

	/**
	 * Leaves every field null, for code that fills the bean through setters.
	 */
	public PaidResult() {
	}

	/**
	 * Sets the first twelve fields in declaration order, ending with transmode. All are strings,
	 * so swapping two arguments still compiles and silently stores values in the wrong fields.
	 */
	public PaidResult(String amount, String traceNo, String referenceNo, String cardNo, String type, String issue, String batchNo, String terminalId, String merchantId, String merchantName, String transactionNumber, String transmode) {
		this.amount = amount;
		this.traceNo = traceNo;
		this.referenceNo = referenceNo;
		this.cardNo = cardNo;
		this.type = type;
		this.issue = issue;
		this.batchNo = batchNo;
		this.terminalId = terminalId;
		this.merchantId = merchantId;
		this.merchantName = merchantName;
		this.transactionNumber = transactionNumber;
		this.transmode = transmode;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTraceNo() {
		return traceNo;
	}

	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}

	public String getReferenceNo() {
		return referenceNo;
	}

	public void setReferenceNo(String referenceNo) {
		this.referenceNo = referenceNo;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getTransactionNumber() {
		return transactionNumber;
	}

	public void setTransactionNumber(String transactionNumber) {
		this.transactionNumber = transactionNumber;
	}

	public String getTransmode() {
		return transmode;
	}

	public void setTransmode(String transmode) {
		this.transmode = transmode;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getTradeType() {
		return tradeType;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getCbTradeNo() {
		return cbTradeNo;
	}

	public void setCbTradeNo(String cbTradeNo) {
		this.cbTradeNo = cbTradeNo;
	}

	public String getTransaction_time() {
		return transaction_time;
	}

	public void setTransaction_time(String transaction_time) {
		this.transaction_time = transaction_time;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	/**
	 * Lists all eighteen fields in declaration order, null ones as the text null. For example, a
	 * bean from the no-argument constructor prints PaidResult{amount=null, traceNo=null, ...,
	 * sourceId=null}.
	 */
	@Override
	public String toString() {
		return "PaidResult{" + "amount=" + amount + ", " + "traceNo=" + traceNo + ", " + "referenceNo=" + referenceNo + ", " + "cardNo=" + cardNo + ", " + "type=" + type + ", " + "issue=" + issue + ", " + "batchNo=" + batchNo + ", " + "terminalId=" + terminalId + ", " + "merchantId=" + merchantId + ", " + "merchantName=" + merchantName + ", " + "transactionNumber=" + transactionNumber + ", " + "transmode=" + transmode + ", " + "outTradeNo=" + outTradeNo + ", " + "tradeType=" + tradeType + ", " + "payType=" + payType + ", " + "cbTradeNo=" + cbTradeNo + ", " + "transaction_time=" + transaction_time + ", " + "sourceId=" + sourceId + "}";
	}
}
