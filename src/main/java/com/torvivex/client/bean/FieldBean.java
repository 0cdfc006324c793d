/*
 * Three contact strings, mobile, qq and realname, set through setters only; the class has no
 * getters.
 */
package com.torvivex.client.bean;

public class FieldBean {
	private String mobile, qq, realname;
	public void setMobile(String mobile) { this.mobile = mobile; }
	public void setQq(String qq) { this.qq = qq; }
	public void setRealname(String realname) { this.realname = realname; }
}
