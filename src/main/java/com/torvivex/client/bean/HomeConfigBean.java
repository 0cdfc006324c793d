/*
 * An int home value and a name, exposed through getters only. home defaults to 0 when unset.
 */
package com.torvivex.client.bean;

public class HomeConfigBean {
	private int home;
	private String name;
	public int getHome() { return home; }
	public String getName() { return name; }
}
