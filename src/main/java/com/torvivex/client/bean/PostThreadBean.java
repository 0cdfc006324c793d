/*
 * Four string fields, subject, message, fid and typeid, each with a getter and setter and null
 * until set.
 */
package com.torvivex.client.bean;

public class PostThreadBean {
	private String subject, message, fid, typeid;
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getFid() { return fid; }
	public void setFid(String fid) { this.fid = fid; }
	public String getTypeid() { return typeid; }
	public void setTypeid(String typeid) { this.typeid = typeid; }
}
