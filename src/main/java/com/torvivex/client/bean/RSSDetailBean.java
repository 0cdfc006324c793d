/*
 * Read-only detail of three strings: id, content and sourceurl.
 */
package com.torvivex.client.bean;

public class RSSDetailBean {
	private String id, content, sourceurl;
	public String getId() { return id; }
	public String getContent() { return content; }
	public String getSourceurl() { return sourceurl; }
}
