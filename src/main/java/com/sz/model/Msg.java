/*
 * One received message, read through getters only; its int fields read 0 and its String fields
 * null until set.
 */
package com.sz.model;

import java.io.Serializable;

/**
 * 信息
 */
public class Msg implements Serializable {
	private static final long serialVersionUID = 1L;
	private int messageid;// 编号
	private String senderuserid;// 发信人
	private String username;// 发信人名称
	private String title;// 主题
	private String messagetext;// 内容
	private String createtime;// 发送时间
	private int annex;// 附件
	private int fandroidstatus;// 状态
	/**
	 * The total number of messages, carried on every record rather than on the list.
	 */
	private int rowscount;// 信息总数

	public int getMessageid() {
		return messageid;
	}
	public String getSenderuserid() {
		return senderuserid;
	}
	public String getUsername() {
		return username;
	}
	public String getTitle() {
		return title;
	}
	public String getMessagetext() {
		return messagetext;
	}
	public String getCreatetime() {
		return createtime;
	}
	public int getAnnex() {
		return annex;
	}
	public int getFandroidstatus() {
		return fandroidstatus;
	}
	public int getRowscount() {
		return rowscount;
	}
}
