/*
 * Holds one cache entry as four strings: a cid, a type, the cached JSON text and its cache time.
 */
package com.torvivex.client.bean;

public class CacheBean {
	/**
	 * cacheTime is a string, so any age check must parse it first. jsonData is kept as raw text
	 * and is never decoded here.
	 */
	private String cacheTime, cid, jsonData, type;
	public String getCacheTime() { return cacheTime; }
	public void setCacheTime(String cacheTime) { this.cacheTime = cacheTime; }
	public String getCid() { return cid; }
	public void setCid(String cid) { this.cid = cid; }
	public String getJsonData() { return jsonData; }
	public void setJsonData(String jsonData) { this.jsonData = jsonData; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
}
