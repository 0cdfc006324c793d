/*
 * Poll record whose title and expiration can be read and written. Eight more settings are stored
 * through setters only, alongside a list of PollOptionBean options. Nothing here checks that the
 * values agree with each other.
 */
package com.torvivex.client.bean;

import java.util.List;

public class PollBean {
	/**
	 * Flags such as multiple and visible and counts such as maxchoices and voters are strings, so
	 * no range check happens when they are set.
	 */
	private String title, expiration, isimage, maxchoices, multiple, overt, pollpreview, tid, visible, voters;
	private List<PollOptionBean> poll_option;
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getExpiration() { return expiration; }
	public void setExpiration(String expiration) { this.expiration = expiration; }
	public void setIsimage(String isimage) { this.isimage = isimage; }
	public void setMaxchoices(String maxchoices) { this.maxchoices = maxchoices; }
	public void setMultiple(String multiple) { this.multiple = multiple; }
	public void setOvert(String overt) { this.overt = overt; }
	public void setPollpreview(String pollpreview) { this.pollpreview = pollpreview; }
	public void setTid(String tid) { this.tid = tid; }
	public void setVisible(String visible) { this.visible = visible; }
	public void setVoters(String voters) { this.voters = voters; }
	public List<PollOptionBean> getPoll_option() { return poll_option; }
	/**
	 * Stores the list reference as given, so later changes to that list show through
	 * getPoll_option.
	 */
	public void setPoll_option(List<PollOptionBean> poll_option) { this.poll_option = poll_option; }
}
