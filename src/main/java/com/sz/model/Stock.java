/*
 * Holds one product's quantity record as plain fields, each with a getter and setter. Nothing is
 * derived: totalmoney is not recomputed from quantity and avgprice. With quantity 10 and avgprice
 * 2.5, the record still holds whatever totalmoney was last set, not 25.0. Unlike Sale it is not
 * Serializable.
 */
package com.sz.model;

/**
 * 商品数量表
 */
public class Stock {

	private String fcomid;// 编码
	private String fbarcode;// 定长
	private String fcomname;// 商品名称
	private String funit;// 单位
	private String fstandards;// 规格
	private String ftrademark;// 生产商
	private float quantity;// 数量
	private float avgprice;// 均价
	/**
	 * Set separately from quantity and avgprice. A caller that changes either of those must also
	 * update this value to keep the three in step.
	 */
	private float totalmoney;// 总金额
	private String deptname;// 业务员
	private int rowscount;

	public int getRowscount() {
		return rowscount;
	}

	public void setRowscount(int rowscount) {
		this.rowscount = rowscount;
	}

	public String getFcomid() {
		return fcomid;
	}

	public void setFcomid(String fcomid) {
		this.fcomid = fcomid;
	}

	public String getFbarcode() {
		return fbarcode;
	}

	public void setFbarcode(String fbarcode) {
		this.fbarcode = fbarcode;
	}

	public String getFcomname() {
		return fcomname;
	}

	public void setFcomname(String fcomname) {
		this.fcomname = fcomname;
	}

	public String getFunit() {
		return funit;
	}

	public void setFunit(String funit) {
		this.funit = funit;
	}

	public String getFstandards() {
		return fstandards;
	}

	public void setFstandards(String fstandards) {
		this.fstandards = fstandards;
	}

	public String getFtrademark() {
		return ftrademark;
	}

	public void setFtrademark(String ftrademark) {
		this.ftrademark = ftrademark;
	}

	public float getQuantity() {
		return quantity;
	}

	public void setQuantity(float quantity) {
		this.quantity = quantity;
	}

	public float getAvgprice() {
		return avgprice;
	}

	public void setAvgprice(float avgprice) {
		this.avgprice = avgprice;
	}

	public float getTotalmoney() {
		return totalmoney;
	}

	public void setTotalmoney(float totalmoney) {
		this.totalmoney = totalmoney;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

}
