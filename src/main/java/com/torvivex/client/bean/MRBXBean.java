/*
 * An id string plus one nested JokeDetailBean held under the field mrbx.
 */
package com.torvivex.client.bean;

public class MRBXBean {
	private String id;
	private JokeDetailBean mrbx;
	public String getId() { return id; }
	public JokeDetailBean getMrbx() { return mrbx; }
}
