package com.torvivex.client.bean;

import java.util.List;

public class SheetCellBean {
	private int colSpan, rowSpan, cSpecStart, rSpecstart, beanID;
	private List<PostDetailTypeBean> contents;
	public int getColSpan() { return colSpan; }
	public void setColSpan(int colSpan) { this.colSpan = colSpan; }
	public int getRowSpan() { return rowSpan; }
	public void setRowSpan(int rowSpan) { this.rowSpan = rowSpan; }
	public int getCSpecStart() { return cSpecStart; }
	public void setCSpecStart(int cSpecStart) { this.cSpecStart = cSpecStart; }
	public void setRSpecstart(int rSpecstart) { this.rSpecstart = rSpecstart; }
	public void setBeanID(int beanID) { this.beanID = beanID; }
	public List<PostDetailTypeBean> getContents() { return contents; }
	public void setContents(List<PostDetailTypeBean> contents) { this.contents = contents; }
}
