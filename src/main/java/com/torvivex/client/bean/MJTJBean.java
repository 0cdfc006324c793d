/*
 * Groups three lists: childs holds ItemBean id and mark pairs, while jiong and meng hold
 * PrevItemBean titles.
 */
package com.torvivex.client.bean;

import java.util.List;

public class MJTJBean {
	private List<ItemBean> childs;
	private List<PrevItemBean> jiong, meng;
	public List<ItemBean> getChilds() { return childs; }
	public List<PrevItemBean> getJiong() { return jiong; }
	public List<PrevItemBean> getMeng() { return meng; }
	/**
	 * Static nested class, so instances need no enclosing MJTJBean.
	 */
	public static class ItemBean {
		private String id, mark;
		public String getId() { return id; }
		public String getMark() { return mark; }
	}
	public static class PrevItemBean {
		private String title;
		public String getTitle() { return title; }
	}
}
