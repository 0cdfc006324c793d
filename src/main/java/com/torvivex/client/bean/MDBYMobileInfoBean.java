/*
 * Collects device and app details under one uid and url. These cover mac, deviceCode and imsi,
 * mobile, model, brand and plat, screen size and density, versions, user agent and language. Every
 * value is a String, including versionCode, screenWidth, screenHeight, density and sdkVersionId,
 * so callers must convert numbers to text before setting them. Only deviceCode, imsi, mobile,
 * model and versionCode have getters.
 */
package com.torvivex.client.bean;

public class MDBYMobileInfoBean {
	/**
	 * All seventeen fields start null, and any field whose setter is never called stays null.
	 */
	private String uid, url, mac, deviceCode, imsi, mobile, model, plat, versionCode, versionName, density, screenWidth, screenHeight, brand, sdkVersionId, userAgent, language;
	public void setUid(String uid) { this.uid = uid; }
	public void setUrl(String url) { this.url = url; }
	public void setMac(String mac) { this.mac = mac; }
	public String getDeviceCode() { return deviceCode; }
	public void setDeviceCode(String deviceCode) { this.deviceCode = deviceCode; }
	public String getImsi() { return imsi; }
	public void setImsi(String imsi) { this.imsi = imsi; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getModel() { return model; }
	public void setModel(String model) { this.model = model; }
	public void setPlat(String plat) { this.plat = plat; }
	public String getVersionCode() { return versionCode; }
	public void setVersionCode(String versionCode) { this.versionCode = versionCode; }
	public void setVersionName(String versionName) { this.versionName = versionName; }
	public void setDensity(String density) { this.density = density; }
	public void setScreenWidth(String screenWidth) { this.screenWidth = screenWidth; }
	public void setScreenHeight(String screenHeight) { this.screenHeight = screenHeight; }
	public void setBrand(String brand) { this.brand = brand; }
	public void setSdkVersionId(String sdkVersionId) { this.sdkVersionId = sdkVersionId; }
	public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
	public void setLanguage(String language) { this.language = language; }
}
