package com.torvivex.client.bean;

public class ThreadDetailBean {
	private int itemType, floor;
	private String tid, pid, author, authorid, avatarUrl, title, urls, dateline, nofollowUrl, videoUrl, quote;
	private PostDetailTypeBean pdTypeBean;
	private SheetBean sheet;
	private ActBean act;
	private PollBean poll;
	public int getItemType() { return itemType; }
	public void setItemType(int itemType) { this.itemType = itemType; }
	public void setTid(String tid) { this.tid = tid; }
	public void setPid(String pid) { this.pid = pid; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getAuthorid() { return authorid; }
	public void setAuthorid(String authorid) { this.authorid = authorid; }
	public String getAvatarUrl() { return avatarUrl; }
	public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getUrls() { return urls; }
	public void setUrls(String urls) { this.urls = urls; }
	public String getDateline() { return dateline; }
	public void setDateline(String dateline) { this.dateline = dateline; }
	public void setNofollowUrl(String nofollowUrl) { this.nofollowUrl = nofollowUrl; }
	public int getFloor() { return floor; }
	public void setFloor(int floor) { this.floor = floor; }
	public PostDetailTypeBean getPdTypeBean() { return pdTypeBean; }
	public void setPdTypeBean(PostDetailTypeBean pdTypeBean) { this.pdTypeBean = pdTypeBean; }
	public SheetBean getSheet() { return sheet; }
	public void setSheet(SheetBean sheet) { this.sheet = sheet; }
	public String getVideoUrl() { return videoUrl; }
	public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
	public ActBean getAct() { return act; }
	public void setAct(ActBean act) { this.act = act; }
	public PollBean getPoll() { return poll; }
	public void setPoll(PollBean poll) { this.poll = poll; }
	public String getQuote() { return quote; }
	public void setQuote(String quote) { this.quote = quote; }
}
