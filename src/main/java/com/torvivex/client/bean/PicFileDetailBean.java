/*
 * One entry with a file name, a file path, the path of a first picture and an int count, each with
 * a getter and setter.
 */
package com.torvivex.client.bean;

public class PicFileDetailBean {
	/**
	 * Defaults to 0 until setCounts is called. It is the only non-string field, so it needs no
	 * parsing.
	 */
	private int counts;
	private String fileName, filePath, firstPicPath;
	public int getCounts() { return counts; }
	public void setCounts(int counts) { this.counts = counts; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public String getFirstPicPath() { return firstPicPath; }
	public void setFirstPicPath(String firstPicPath) { this.firstPicPath = firstPicPath; }
}
