package com.torvivex.client.bean;

import java.util.List;

public class SheetCellsBean {
	private List<SheetCellBean> cells;
	public List<SheetCellBean> getCells() { return cells; }
	public void setCells(List<SheetCellBean> cells) { this.cells = cells; }
}
