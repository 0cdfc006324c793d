/*
 * Read-only view of one ad: seven string fields with getters and no setters, each null until
 * populated.
 */
package com.torvivex.client.bean;

public class AdBean {
	private String adID, adTitle, adType, fid, imgUrl, tid, webUrl;
	public String getAdID() { return adID; }
	public String getAdTitle() { return adTitle; }
	public String getAdType() { return adType; }
	public String getFid() { return fid; }
	public String getImgUrl() { return imgUrl; }
	public String getTid() { return tid; }
	public String getWebUrl() { return webUrl; }
}
