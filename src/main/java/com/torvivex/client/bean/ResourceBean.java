/*
 * Pairs a list of ResourceDataBean with a list of AppInfo. The app list can be set but has no
 * getter here.
 */
package com.torvivex.client.bean;

import java.util.ArrayList;
import java.util.List;

public class ResourceBean {
	private List<ResourceDataBean> resource;
	private ArrayList<AppInfo> appInfos;
	public List<ResourceDataBean> getResource() { return resource; }
	public void setResource(List<ResourceDataBean> resource) { this.resource = resource; }
	public void setAppInfos(ArrayList<AppInfo> appInfos) { this.appInfos = appInfos; }
}
