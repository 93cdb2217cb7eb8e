/*
 * Describes the newest published version: a version code, a type string and a download URL, from
 * whose last path segment ApkUpdate takes the file name.
 */
package com.garrilin.czbbbstore.model;

/**
 * 服务器上的最新版本 (apks/storeVersion.txt)
 */
public class VersionInfo {

	private String verCode;
	private String verType;
	private String url;

	public String getVerCode() {
		return verCode;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

	public String getVerType() {
		return verType;
	}

	public void setVerType(String verType) {
		this.verType = verType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
