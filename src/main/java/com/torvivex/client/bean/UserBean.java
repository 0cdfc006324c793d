package com.torvivex.client.bean;

import java.util.List;

public class UserBean {
	private String uId, userName, avtUrl, friends, threads, grouptitle, regDate, olTime, lastVisit, lastPost, credits;
	private List<ExtcreditsBean> extcreditsBeans;
	public String getuId() { return uId; }
	public String getUserName() { return userName; }
	public String getAvtUrl() { return avtUrl; }
	public String getFriends() { return friends; }
	public String getThreads() { return threads; }
	public String getGrouptitle() { return grouptitle; }
	public String getRegDate() { return regDate; }
	public String getOlTime() { return olTime; }
	public String getLastVisit() { return lastVisit; }
	public String getLastPost() { return lastPost; }
	public String getCredits() { return credits; }
	public List<ExtcreditsBean> getExtcreditsBeans() { return extcreditsBeans; }
}
