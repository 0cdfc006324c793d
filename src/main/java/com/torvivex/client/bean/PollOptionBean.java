/*
 * One poll option: polloption and votes can be read and written, while displayorder, polloptionid,
 * tid and voterids are set-only.
 */
package com.torvivex.client.bean;

public class PollOptionBean {
	/**
	 * votes is a string, so totals need parsing: "3" plus "4" gives 7 only after Integer.parseInt,
	 * and concatenating them gives "34".
	 */
	private String displayorder, polloption, polloptionid, tid, voterids, votes;
	public void setDisplayorder(String displayorder) { this.displayorder = displayorder; }
	public String getPolloption() { return polloption; }
	public void setPolloption(String polloption) { this.polloption = polloption; }
	public void setPolloptionid(String polloptionid) { this.polloptionid = polloptionid; }
	public void setTid(String tid) { this.tid = tid; }
	public void setVoterids(String voterids) { this.voterids = voterids; }
	public String getVotes() { return votes; }
	public void setVotes(String votes) { this.votes = votes; }
}
