/*
 * Carries one product's sales figures next to its code, name, unit, spec and maker, as plain
 * fields with a getter and setter each. Values are stored and returned exactly as set, and no
 * figure is derived from another. Quantity, cost and sales amount must therefore be filled in
 * consistently by the caller. It implements Serializable so whole rows can be passed or stored.
 */
package com.sz.model;

import java.io.Serializable;

/**
 * 商品的销售排行和销售统计 model
 */
public class Sale implements Serializable{

	/**
	 * Fixed stream identifier; changing it makes instances serialized before the change fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 41625138196628110L;
	private String fcomid;//编码
	private String fbarcode;//定长
	private String fcomname;//商品名称
	private String funit;//单位
	private String fstandards;//规格
	private String ftrademark;//生产商
	private String saletype;//销售类型
	private String deptname;//业务员
	private float quantity;//销售数量
	private float subcost;//销售成本
	private float subsale;//销售金额
	/**
	 * Date kept as a plain String, so its format is whatever the caller supplies; nothing here
	 * parses or checks it.
	 */
	private String saledate;
	/**
	 * Plain int that defaults to 0 until set.
	 */
	private int rowscount;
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
	public float getSubcost() {
		return subcost;
	}
	public void setSubcost(float subcost) {
		this.subcost = subcost;
	}
	public float getSubsale() {
		return subsale;
	}
	public void setSubsale(float subsale) {
		this.subsale = subsale;
	}
	public String getDeptname() {
		return deptname;
	}
	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}
	public int getRowscount() {
		return rowscount;
	}
	public void setRowscount(int rowscount) {
		this.rowscount = rowscount;
	}
	public String getSaletype() {
		return saletype;
	}
	public void setSaletype(String saletype) {
		this.saletype = saletype;
	}
	public String getSaledate() {
		return saledate;
	}
	public void setSaledate(String saledate) {
		this.saledate = saledate;
	}
	
	}
