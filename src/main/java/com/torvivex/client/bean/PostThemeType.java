/*
 * Serializable type entry with a typeId and typeName, both read-only here.
 */
package com.torvivex.client.bean;

import java.io.Serializable;

public class PostThemeType implements Serializable {
	private String typeId, typeName;
	public String getTypeId() { return typeId; }
	public String getTypeName() { return typeName; }
}
