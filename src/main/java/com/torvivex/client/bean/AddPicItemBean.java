/*
 * Holds mutable state for one picture entry. It keeps three file paths, an image URL and
 * description, a position, a progress string, an int upload status and an addPic flag. It is
 * Serializable, so the whole entry can be written out as one object.
 */
package com.torvivex.client.bean;

import java.io.Serializable;

/**
 * There is no serialVersionUID, so the JVM derives one from the class shape. Adding or removing a
 * field makes older serialized data fail to deserialize.
 */
public class AddPicItemBean implements Serializable {
	/**
	 * Defaults to false until setAddPic(true) is called.
	 */
	private boolean addPic;
	private String imgDesc, imgUrl, picPath, progress, thumbPath, uploadPath;
	/**
	 * Both ints default to 0 until set. Progress, unlike these, is a string and needs parsing for
	 * arithmetic.
	 */
	private int position, uploadStatus;
	public boolean isAddPic() { return addPic; }
	public void setAddPic(boolean addPic) { this.addPic = addPic; }
	public String getImgDesc() { return imgDesc; }
	public void setImgDesc(String imgDesc) { this.imgDesc = imgDesc; }
	public String getImgUrl() { return imgUrl; }
	public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
	public String getPicPath() { return picPath; }
	public void setPicPath(String picPath) { this.picPath = picPath; }
	public int getPosition() { return position; }
	public void setPosition(int position) { this.position = position; }
	public String getProgress() { return progress; }
	public void setProgress(String progress) { this.progress = progress; }
	public String getThumbPath() { return thumbPath; }
	public void setThumbPath(String thumbPath) { this.thumbPath = thumbPath; }
	public String getUploadPath() { return uploadPath; }
	public void setUploadPath(String uploadPath) { this.uploadPath = uploadPath; }
	public int getUploadStatus() { return uploadStatus; }
	public void setUploadStatus(int uploadStatus) { this.uploadStatus = uploadStatus; }
}
