/*
 * Wraps a list of JokeDetailBean items, returned as-is by getData.
 */
package com.torvivex.client.bean;

import java.util.List;

public class JokeDataBean {
	private List<JokeDetailBean> data;
	public List<JokeDetailBean> getData() { return data; }
}
