package com.torvivex.client.bean;

import java.util.List;

public class SignPostParamBean {
	private String message, todaySignin, pluginid;
	private List<EmotBean> emots;
	private List<String> fastReply;
	private List<MrcsBean> mrcs;
	private List<Emottop> emottops;
	private InfoBean info;
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getTodaySignin() { return todaySignin; }
	public void setTodaySignin(String todaySignin) { this.todaySignin = todaySignin; }
	public List<EmotBean> getEmots() { return emots; }
	public void setEmots(List<EmotBean> emots) { this.emots = emots; }
	public List<String> getFastReply() { return fastReply; }
	public void setFastReply(List<String> fastReply) { this.fastReply = fastReply; }
	public void setMrcs(List<MrcsBean> mrcs) { this.mrcs = mrcs; }
	public void setEmottops(List<Emottop> emottops) { this.emottops = emottops; }
	public void setInfo(InfoBean info) { this.info = info; }
	public String getPluginid() { return pluginid; }
}
