/*
 * Pairs a list of group maps with a nested list of child-map lists, all keyed and valued by
 * strings.
 */
package com.torvivex.client.bean;

import java.util.List;
import java.util.Map;

public class CatAndForumList {
	private List<Map<String, String>> groups;
	private List<List<Map<String, String>>> childs;
	/**
	 * Stores both references as given, with no copying, so later changes made by the caller appear
	 * here.
	 */
	public CatAndForumList(List<Map<String, String>> groups, List<List<Map<String, String>>> childs) {
		this.groups = groups;
		this.childs = childs;
	}
	/**
	 * Returns the groups list. Note that it is named getGroup while its setter is setGroups.
	 */
	public List<Map<String, String>> getGroup() { return groups; }
	public void setGroups(List<Map<String, String>> groups) { this.groups = groups; }
	public List<List<Map<String, String>>> getChilds() { return childs; }
	public void setChilds(List<List<Map<String, String>>> childs) { this.childs = childs; }
}
