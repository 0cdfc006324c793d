/*
 * An id, parentid and name with a list of PlateChildBean children, all read-only through getters.
 */
package com.torvivex.client.bean;

import java.util.List;

public class PlateBean {
	private String id, parentid, name;
	private List<PlateChildBean> childs;
	public String getId() { return id; }
	public String getParentid() { return parentid; }
	public String getName() { return name; }
	public List<PlateChildBean> getChilds() { return childs; }
}
