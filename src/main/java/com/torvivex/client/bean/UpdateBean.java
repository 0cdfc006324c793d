package com.torvivex.client.bean;

public class UpdateBean {
	private String neekUpdate, updateUrl, versionCode, versionShow, fileSize, fileName, content;
	public String getNeekUpdate() { return neekUpdate; }
	public void setNeekUpdate(String neekUpdate) { this.neekUpdate = neekUpdate; }
	public String getUpdateUrl() { return updateUrl; }
	public void setUpdateUrl(String updateUrl) { this.updateUrl = updateUrl; }
	public String getVersionCode() { return versionCode; }
	public void setVersionCode(String versionCode) { this.versionCode = versionCode; }
	public String getVersionShow() { return versionShow; }
	public void setVersionShow(String versionShow) { this.versionShow = versionShow; }
	public String getFileSize() { return fileSize; }
	public void setFileSize(String fileSize) { this.fileSize = fileSize; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
}
