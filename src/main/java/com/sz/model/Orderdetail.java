/*
 * Holds one order line item as plain fields, each with a getter and setter, storing values as
 * given with no checks. Unlike the header records it does not implement Serializable and has no
 * rowscount field.
 */
package com.sz.model;

/**
 * 订货单明细
 */
public class Orderdetail {
	private String fcomid;//编码
	private String fbarcode;//定长
	private String fcomname;//商品名称
	private String funit;//单位
	private String fstandards;//规格
	private String fpackage;//包装
	/**
	 * Quantity and price are floats with no rounding applied. No line total is computed from them
	 * here, so with 3 units at 2.5 the caller works out 7.5 itself.
	 */
	private float fquantity;//数量
	private float fprice;//金额
	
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
	public String getFpackage() {
		return fpackage;
	}
	public void setFpackage(String fpackage) {
		this.fpackage = fpackage;
	}
	public float getFquantity() {
		return fquantity;
	}
	public void setFquantity(float fquantity) {
		this.fquantity = fquantity;
	}
	public float getFprice() {
		return fprice;
	}
	public void setFprice(float fprice) {
		this.fprice = fprice;
	}
}
