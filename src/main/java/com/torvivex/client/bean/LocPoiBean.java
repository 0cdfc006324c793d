/*
 * One point of interest: address and name can be read and written, while tel and an int type can
 * only be set.
 */
package com.torvivex.client.bean;

public class LocPoiBean {
	private String addr, name, tel;
	/**
	 * Defaults to 0 until setEPoiType is called.
	 */
	private int ePoiType;
	public String getAddr() { return addr; }
	public void setAddr(String addr) { this.addr = addr; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setTel(String tel) { this.tel = tel; }
	public void setEPoiType(int ePoiType) { this.ePoiType = ePoiType; }
}
