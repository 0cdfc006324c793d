package com.torvivex.client.bean;

public class WeiXinDyItem {
	private String id, name, imageUrl, sourceurl, mark;
	private ContentBean content;
	public String getId() { return id; }
	public String getName() { return name; }
	public String getImageUrl() { return imageUrl; }
	public String getSourceurl() { return sourceurl; }
	public String getMark() { return mark; }
	public ContentBean getContent() { return content; }
	public static class ContentBean {
		private String id, title, publishtime, imgUrl;
		private boolean isRead;
		public String getId() { return id; }
		public String getTitle() { return title; }
		public String getPublishtime() { return publishtime; }
		public String getImgUrl() { return imgUrl; }
		public boolean getIsRead() { return isRead; }
		public void setIsRead(boolean isRead) { this.isRead = isRead; }
	}
}
