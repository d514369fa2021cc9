/*
 * Holds one payment record as plain fields, each with a getter and setter, and every value is
 * stored and returned exactly as set. The three money fields are independent: nothing here checks
 * them or computes one from another. Any relation between the amount due, the reduction and the
 * amount paid must be kept by whoever fills the record. It implements Serializable for passing or
 * storing whole instances.
 */
package com.sz.model;

import java.io.Serializable;

/**
 * 付款单
 */
public class Payoffmain implements Serializable{
	/**
	 * Fixed stream identifier; changing it makes instances serialized before the change fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -229661581296363634L;
	private String payoffid;//结款单号
	private String checkoutid;//结款单号
	private String makedate;//制单时间
	private String payoffdate;//交款时间
	private String vouchertype;//凭证类型
	private String deptname;//制单人
	/**
	 * Each float amount defaults to 0.0 when never set.
	 */
	private float shouldpay;//应交金额
	private float subtraction;//减免金额
	private float checkoutpay;//已交金额
	private String remark;//备注
	private int fandroidstatus;//状态
	/**
	 * An int here, unlike the String rowscount in Checkmain; it defaults to 0 until set.
	 */
	private int rowscount;
	
	public String getPayoffid() {
		return payoffid;
	}
	public void setPayoffid(String payoffid) {
		this.payoffid = payoffid;
	}
	public String getCheckoutid() {
		return checkoutid;
	}
	public void setCheckoutid(String checkoutid) {
		this.checkoutid = checkoutid;
	}
	public String getMakedate() {
		return makedate;
	}
	public void setMakedate(String makedate) {
		this.makedate = makedate;
	}
	public String getPayoffdate() {
		return payoffdate;
	}
	public void setPayoffdate(String payoffdate) {
		this.payoffdate = payoffdate;
	}
	public String getVouchertype() {
		return vouchertype;
	}
	public void setVouchertype(String vouchertype) {
		this.vouchertype = vouchertype;
	}
	public String getDeptname() {
		return deptname;
	}
	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}
	public float getShouldpay() {
		return shouldpay;
	}
	public void setShouldpay(float shouldpay) {
		this.shouldpay = shouldpay;
	}
	public float getSubtraction() {
		return subtraction;
	}
	public void setSubtraction(float subtraction) {
		this.subtraction = subtraction;
	}
	public float getCheckoutpay() {
		return checkoutpay;
	}
	public void setCheckoutpay(float checkoutpay) {
		this.checkoutpay = checkoutpay;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getFandroidstatus() {
		return fandroidstatus;
	}
	public void setFandroidstatus(int fandroidstatus) {
		this.fandroidstatus = fandroidstatus;
	}
	public int getRowscount() {
		return rowscount;
	}
	public void setRowscount(int rowscount) {
		this.rowscount = rowscount;
	}
}
