/*
 * Holds one entry of the main screen as five plain fields, each with a getter and setter. Values
 * are stored as given, and unlike most records here the class is not Serializable.
 */
package com.sz.model;

/**
 * 主页面的实体
 */
public class Sheet {
	private String sheetname;
	private int rowscount;
	/**
	 * Plain int that defaults to 0 until set.
	 */
	private int imageid;
	private String activity;
	private String type;

	public String getSheetname() {
		return sheetname;
	}

	public void setSheetname(String sheetname) {
		this.sheetname = sheetname;
	}

	public int getRowscount() {
		return rowscount;
	}

	public void setRowscount(int rowscount) {
		this.rowscount = rowscount;
	}

	public int getImageid() {
		return imageid;
	}


	public void setImageid(int imageid) {
		this.imageid = imageid;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
