/*
 * Two int counters, mypost and pm, each defaulting to 0 until set.
 */
package com.torvivex.client.bean;

public class NoticeNumBean {
	private int mypost, pm;
	public int getMypost() { return mypost; }
	public void setMypost(int mypost) { this.mypost = mypost; }
	public int getPm() { return pm; }
	public void setPm(int pm) { this.pm = pm; }
}
