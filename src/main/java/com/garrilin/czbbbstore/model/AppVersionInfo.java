/*
 * Carries an app's version number, build version and five feature flags as plain String fields.
 * Each field is set and read through paired accessors with no parsing, defaults or validation, so
 * any field not set stays null.
 */
package com.garrilin.czbbbstore.model;

/**
 * app版本信息
 *
 */
public class AppVersionInfo {

	/**
	 * app版本号
	 */
	private String appVersion;

	/**
	 * app发布版本
	 */
	private String buildVersion;

	/**
	 * 是否支持语音播报
	 */
	private String isSupportSpeak;

	/**
	 * IOS版 车城网百百店小商家  是否有点打开功能
	 */
	private String isHaveIosOpenUrl;

	/**
	 * IOS版 车城网百百店小商家  是否有文章
	 */
	private String isHaveIosArticleUrl;


	/**
	 * APP版本在此版本，是否支持通过扫描获取车牌号
	 */
	private String isSupportScanCarNumber;

	/**
	 * 是否支持推数据
	 */
	private String isSupportPush;


	public String getBuildVersion() {
		return buildVersion;
	}

	/**
	 * buildVersion and appVersion are stored independently; nothing here checks that they agree or
	 * follow any format.
	 */
	public void setBuildVersion(String buildVersion) {
		this.buildVersion = buildVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * Each flag is a String rather than a boolean, so callers must compare it against the text
	 * values their data source uses; this class accepts any value, including null.
	 */
	public String getIsSupportSpeak() {
		return isSupportSpeak;
	}

	public void setIsSupportSpeak(String isSupportSpeak) {
		this.isSupportSpeak = isSupportSpeak;
	}

	public String getIsHaveIosOpenUrl() {
		return isHaveIosOpenUrl;
	}

	public void setIsHaveIosOpenUrl(String isHaveIosOpenUrl) {
		this.isHaveIosOpenUrl = isHaveIosOpenUrl;
	}

	public String getIsHaveIosArticleUrl() {
		return isHaveIosArticleUrl;
	}

	public void setIsHaveIosArticleUrl(String isHaveIosArticleUrl) {
		this.isHaveIosArticleUrl = isHaveIosArticleUrl;
	}

	public String getIsSupportScanCarNumber() {
		return isSupportScanCarNumber;
	}

	public void setIsSupportScanCarNumber(String isSupportScanCarNumber) {
		this.isSupportScanCarNumber = isSupportScanCarNumber;
	}

	public String getIsSupportPush() {
		return isSupportPush;
	}

	public void setIsSupportPush(String isSupportPush) {
		this.isSupportPush = isSupportPush;
	}
}
