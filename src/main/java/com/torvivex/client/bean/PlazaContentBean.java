/*
 * Read-only detail record of twelve strings covering title, subtitle, dateline, content, start and
 * end times, address, author, phone, lat and lng.
 */
package com.torvivex.client.bean;

public class PlazaContentBean {
	/**
	 * Times and lat and lng are strings, so they must be parsed, e.g. with Double.parseDouble,
	 * before any numeric use or comparison.
	 */
	private String id, title, deputytitle, dateline, content, starttime, endtime, addr, author, phone, lat, lng;
	public String getId() { return id; }
	public String getTitle() { return title; }
	public String getDeputytitle() { return deputytitle; }
	public String getDateline() { return dateline; }
	public String getContent() { return content; }
	public String getStarttime() { return starttime; }
	public String getEndtime() { return endtime; }
	public String getAddr() { return addr; }
	public String getAuthor() { return author; }
	public String getPhone() { return phone; }
	public String getLat() { return lat; }
	public String getLng() { return lng; }
}
