/*
 * Holds the search conditions of a list screen as text, with "" leaving a condition unset, and
 * remembers today's date for the date picker to open on. The one-argument constructor runs the
 * no-argument one first for that date. For type "sale" it then presets the range from the first of
 * this month to today; any other type leaves the range empty.
 */
package com.sz.help;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 列表界面的查询条件。日期为 yyyy-MM-dd 文本，"" 表示不限。
 */
public class ServerVar implements Serializable {
	private static final long serialVersionUID = 1L;
	private String begindate = "";// 开始日期
	private String enddate = "";// 结束日期
	private String keyword = "";// 关键字
	private String status = "";// 读取状态
	private String deptname = "";// 分店
	private String checktype = "";// 验收类型
	// 日期控件打开时的日期（今天），月份从1开始
	private int year;
	private int month;
	private int day;

	public ServerVar() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 stores 1 to 12; the date is read once, when
		// the object is built.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	// 销售默认查询本月一日到今天
	public ServerVar(String type) {
		this();
		// A null type throws NullPointerException here, since equals is called on it.
		if (type.equals("sale")) {
			// The sales test expects this begin date as the current year, a two-digit month and
			// "-01".
			begindate = year + "-" + Common.formateTime(month) + "-01";
			enddate = year + "-" + Common.formateTime(month) + "-"
					+ Common.formateTime(day);
		}
	}

	public String getBegindate() {
		return begindate;
	}
	public void setBegindate(String begindate) {
		this.begindate = begindate;
	}
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDeptname() {
		return deptname;
	}
	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}
	public String getChecktype() {
		return checktype;
	}
	public void setChecktype(String checktype) {
		this.checktype = checktype;
	}
	public int getYear() {
		return year;
	}
	public int getMonth() {
		return month;
	}
	public int getDay() {
		return day;
	}
}
