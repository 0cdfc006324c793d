/*
 * One resource entry with fourteen strings for identity, display, size, download and apk version
 * details, plus an int groupId and an isCategory flag. Only downloads, category, groupId and
 * isCategory can be set. All fourteen strings can be read through getters.
 */
package com.torvivex.client.bean;

public class ResourceDataBean {
	/**
	 * apkVersionCode is a string while AppInfo.versionCode is an int, so comparing them needs a
	 * parse, e.g. Integer.parseInt("12") > 11.
	 */
	private String id, name, icon, introduction, type, url, size, apkSize, apkUrl, apkVersionCode, apkVersionNumber, packageName, downloads, category;
	/**
	 * Defaults to 0 until setGroupId is called.
	 */
	private int groupId;
	/**
	 * Defaults to false until setIsCategory(true) is called.
	 */
	private boolean isCategory;
	public String getId() { return id; }
	public String getName() { return name; }
	public String getIcon() { return icon; }
	public String getIntroduction() { return introduction; }
	public String getType() { return type; }
	public String getUrl() { return url; }
	public String getSize() { return size; }
	public String getApkSize() { return apkSize; }
	public String getApkUrl() { return apkUrl; }
	public String getApkVersionCode() { return apkVersionCode; }
	public String getApkVersionNumber() { return apkVersionNumber; }
	public String getPackageName() { return packageName; }
	public String getDownloads() { return downloads; }
	public void setDownloads(String downloads) { this.downloads = downloads; }
	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public int getGroupId() { return groupId; }
	public void setGroupId(int groupId) { this.groupId = groupId; }
	public boolean getIsCategory() { return isCategory; }
	public void setIsCategory(boolean isCategory) { this.isCategory = isCategory; }
}
