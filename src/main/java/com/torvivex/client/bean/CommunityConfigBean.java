/*
 * Holds one data list of unspecified element type, so callers must cast each element they read.
 */
package com.torvivex.client.bean;

import java.util.List;

public class CommunityConfigBean {
	private List<?> data;
	public List<?> getData() { return data; }
}
