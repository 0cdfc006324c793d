/*
 * Holds a username, password and uid as String fields, each null until its setter runs. All three
 * have getters and setters.
 */
package com.torvivex.client.bean;

public class LoginData {
	private String username, password, uid;
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getUid() { return uid; }
	public void setUid(String uid) { this.uid = uid; }
}
