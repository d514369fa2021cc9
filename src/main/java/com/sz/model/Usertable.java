/*
 * Keeps one current user in static fields shared by every caller, alongside per-instance fields
 * for a single user row. setUsertable copies an instance's id, name, response and markname into
 * the statics. setVendorinfo then reads those statics to fill two labels, so it must run after
 * setUsertable.
 */
package com.sz.model;

import android.widget.TextView;

/**
 * 用户model
 * 
 */
public class Usertable {

	public static String userid;
	public static String username;
	public static String response;
	public static String markname;
	/**
	 * Not set by setUsertable, so it stays null until assigned directly.
	 */
	public static String password;
	private String fuserid;// id
	private String fusername;// 用户名
	private String fpassword;// 密码
	private String fmarkname;// 商标
	private String responseid;// 属性
	private String ischeck;// 是否选中

	public String getFpassword() {
		return fpassword;
	}

	public void setFpassword(String fpassword) {
		this.fpassword = fpassword;
	}

	public String getIscheck() {
		return ischeck;
	}

	public void setIscheck(String ischeck) {
		this.ischeck = ischeck;
	}

	public String getFmarkname() {
		return fmarkname;
	}

	public void setFmarkname(String fmarkname) {
		this.fmarkname = fmarkname;
	}

	public String getResponseid() {
		return responseid;
	}

	public void setResponseid(String responseid) {
		this.responseid = responseid;
	}

	public String getFuserid() {
		return fuserid;
	}

	public void setFuserid(String fuserid) {
		this.fuserid = fuserid;
	}

	public String getFusername() {
		return fusername;
	}

	public void setFusername(String fusername) {
		this.fusername = fusername;
	}

	public static void setUsertable(Usertable usertable) {
		Usertable.userid = usertable.fuserid;
		Usertable.username = usertable.fusername;
		Usertable.response = usertable.responseid;
		Usertable.markname = usertable.fmarkname;
	}

	/**
	 * Prepends a fixed prefix and appends markname to the label's current text, so calling it
	 * twice repeats both. A null userid or username makes trim throw NullPointerException.
	 */
	public static void setVendorinfo(TextView tvwmark, TextView tvwVendor) {
		tvwmark.setText("示例商/" + tvwmark.getText() + Usertable.markname);
		tvwVendor.setText(Usertable.userid.trim() + "-"
				+ Usertable.username.trim());
	}

}
