/*
 * A title and value pair, both strings, exposed through getters only.
 */
package com.torvivex.client.bean;

public class ExtcreditsBean {
	private String title, value;
	public String getTitle() { return title; }
	public String getValue() { return value; }
}
