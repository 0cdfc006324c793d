/*
 * Wraps the list of HomeListBean entries that getForumlist returns as-is.
 */
package com.torvivex.client.bean;

import java.util.List;

public class HomeDataBean {
	private List<HomeListBean> forumlist;
	public List<HomeListBean> getForumlist() { return forumlist; }
}
