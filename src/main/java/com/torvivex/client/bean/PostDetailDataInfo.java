/*
 * Serializable holder of PostThemeType entries, read only through getThemetype.
 */
package com.torvivex.client.bean;

import java.io.Serializable;
import java.util.List;

public class PostDetailDataInfo implements Serializable {
	private List<PostThemeType> themetype;
	public List<PostThemeType> getThemetype() { return themetype; }
}
