/*
 * Like PlateBean without children, adding image and desc strings. It has getters only.
 */
package com.torvivex.client.bean;

public class PlateChildBean {
	private String id, parentid, name, image, desc;
	public String getId() { return id; }
	public String getParentid() { return parentid; }
	public String getName() { return name; }
	public String getImage() { return image; }
	public String getDesc() { return desc; }
}
