/*
 * Read-only item of four strings: id, title, content and sourceFrom, with getters only.
 */
package com.torvivex.client.bean;

public class JokeDetailBean {
	private String content, id, sourceFrom, title;
	public String getContent() { return content; }
	public String getId() { return id; }
	public String getSourceFrom() { return sourceFrom; }
	public String getTitle() { return title; }
}
