/*
 * Holds one sort column's SQL expression, its label, the key used for saving, its rank and its
 * direction flag. The current rank and direction start from the defaults given to the constructor
 * and change through setOrder and setDesc.
 */
package com.ixvelio.mybookmanager;

/**
 * 並び替え項目（SortManagerが作成し、並び替え画面のリストに表示する）
 */
public class SortItem {

	private int id;				// 項目ID（保存キーに使う）
	private String columnName;	// ORDER BYに使うカラム式
	private String title;		// 表示名
	private int defaultOrder;	// デフォルトの並び順位
	private int order;			// 現在の並び順位
	private int desc;			// 並び方向（0:ASC, 1:DESC）

	/**
	 * defaultOrder is never changed after this, so the original rank stays available after
	 * setOrder.
	 */
	public SortItem(int id, String columnName, String title, int defaultOrder, int defaultDesc){
		this.id = id;
		this.columnName = columnName;
		this.title = title;
		this.defaultOrder = defaultOrder;
		this.order = defaultOrder;
		this.desc = defaultDesc;
	}

	public int getId(){
		return id;
	}

	public String getColumnName(){
		return columnName;
	}

	public String getTitle(){
		return title;
	}

	public int getDefaultOrder(){
		return defaultOrder;
	}

	public void setOrder(int order){
		this.order = order;
	}

	public int getDesc(){
		return desc;
	}

	public void setDesc(int desc){
		this.desc = desc;
	}
}
