package com.torvivex.client.bean;

import java.util.List;

public class SheetBean {
	private int maxColumn, maxRow;
	private List<SheetCellsBean> rows;
	public int getMaxColumn() { return maxColumn; }
	public void setMaxColumn(int maxColumn) { this.maxColumn = maxColumn; }
	public int getMaxRow() { return maxRow; }
	public void setMaxRow(int maxRow) { this.maxRow = maxRow; }
	public List<SheetCellsBean> getRows() { return rows; }
	public void setRows(List<SheetCellsBean> rows) { this.rows = rows; }
}
