/*
 * Holds one order header as plain fields, each with a getter and setter, with values stored
 * exactly as given. fmoneyamt is not summed from any Orderdetail items here, so the caller keeps
 * it consistent. It implements Serializable so whole headers can be passed or stored.
 */
package com.sz.model;

import java.io.Serializable;

/**
 * 订单主表实体model
 * 
 *
 */
public class ordermain implements Serializable{
	/**
	 * Fixed stream identifier; changing it makes instances serialized before the change fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 4141914037395253051L;
	private String forderid;//订单编号
	private String fmakedate;//制单时间 
	private String fdeptname;//公司
	private String fremark;//备注信息
	private float fmoneyamt;//总金额
	private int fandroidstatus;//状态
	private int rowscount;
	public String getForderid() {
		return forderid;
	}
	public void setForderid(String forderid) {
		this.forderid = forderid;
	}
	public String getFmakedate() {
		return fmakedate;
	}
	public void setFmakedate(String fmakedate) {
		this.fmakedate = fmakedate;
	}
	public String getFdeptname() {
		return fdeptname;
	}
	public void setFdeptname(String fdeptname) {
		this.fdeptname = fdeptname;
	}
	public String getFremark() {
		return fremark;
	}
	public void setFremark(String fremark) {
		this.fremark = fremark;
	}
	public float getFmoneyamt() {
		return fmoneyamt;
	}
	public void setFmoneyamt(float fmoneyamt) {
		this.fmoneyamt = fmoneyamt;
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
