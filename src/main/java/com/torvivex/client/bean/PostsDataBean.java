/*
 * One page of forum data: forumlist rows as string-to-object maps, a PageInfo, a list of
 * subforumlist strings and ThreadType entries. Each part has a getter and setter.
 */
package com.torvivex.client.bean;

import java.util.List;
import java.util.Map;

public class PostsDataBean {
	/**
	 * Map values are typed Object, so each caller must cast them, for example to String. A wrong
	 * cast throws ClassCastException at the point of use.
	 */
	private List<Map<String,Object>> forumlist;
	private PageInfo pageinfo;
	private List<String> subforumlist;
	private List<ThreadType> threadtypes;
	public List<Map<String,Object>> getForumlist() { return forumlist; }
	public void setForumlist(List<Map<String,Object>> forumlist) { this.forumlist = forumlist; }
	public PageInfo getPageinfo() { return pageinfo; }
	public void setPageinfo(PageInfo pageinfo) { this.pageinfo = pageinfo; }
	public List<String> getSubforumlist() { return subforumlist; }
	public void setSubforumlist(List<String> subforumlist) { this.subforumlist = subforumlist; }
	public List<ThreadType> getThreadtypes() { return threadtypes; }
	public void setThreadtypes(List<ThreadType> threadtypes) { this.threadtypes = threadtypes; }
}
