/*
 * One cover image: its URL and a length, both kept as strings.
 */
package com.torvivex.client.bean;

public class CoverBean {
	private String imgLength, imgUrl;
	public String getImgLength() { return imgLength; }
	public String getImgUrl() { return imgUrl; }
}
