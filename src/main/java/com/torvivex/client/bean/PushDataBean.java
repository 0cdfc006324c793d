/*
 * Wraps one PushBean held under the field data.
 */
package com.torvivex.client.bean;

public class PushDataBean {
	private PushBean data;
	public PushBean getData() { return data; }
}
