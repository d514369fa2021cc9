/*
 * Holds one statement record as plain fields, each with a getter and setter. Nothing is validated
 * or derived, so every value comes back exactly as it was set. It implements Serializable so whole
 * records can be written out and read back.
 */
package com.sz.model;

import java.io.Serializable;

/**
 * 对账单
 */
public class Checkmain implements Serializable{
	/**
	 * Fixed stream identifier; changing it makes instances serialized before the change fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -8988714403890455396L;
	private String checkid;//结款单号
	private String makedate;//制单时间
	private String deptname;//制单人
	private float moneyamt;//金额
	private String remark;//备注
	private String saletype;
	private String checktype;
	private int fandroidstatus;//状态
	/**
	 * Kept as a String here, while Payoffmain, Sale, Stock, Sheet and ordermain hold rowscount as
	 * an int, so callers must convert when copying between them.
	 */
	private String rowscount;
	public String getCheckid() {
		return checkid;
	}
	public void setCheckid(String checkid) {
		this.checkid = checkid;
	}
	public String getMakedate() {
		return makedate;
	}
	public void setMakedate(String makedate) {
		this.makedate = makedate;
	}
	public String getDeptname() {
		return deptname;
	}
	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}
	public float getMoneyamt() {
		return moneyamt;
	}
	public void setMoneyamt(float moneyamt) {
		this.moneyamt = moneyamt;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getSaletype() {
		return saletype;
	}
	public void setSaletype(String saletype) {
		this.saletype = saletype;
	}
	public String getChecktype() {
		return checktype;
	}
	public void setChecktype(String checktype) {
		this.checktype = checktype;
	}
	public int getFandroidstatus() {
		return fandroidstatus;
	}
	public void setFandroidstatus(int fandroidstatus) {
		this.fandroidstatus = fandroidstatus;
	}
	public String getRowscount() {
		return rowscount;
	}
	public void setRowscount(String rowscount) {
		this.rowscount = rowscount;
	}
}
