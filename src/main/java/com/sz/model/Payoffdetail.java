/*
 * One item line of a payoff sheet: its name, its type and a float amount, with getters only.
 */
package com.sz.model;

/**
 * 收付款明细
 */
public class Payoffdetail {
	private String item;// 项目
	private String itemtype;// 类型
	private float amount;// 金额

	public String getItem() {
		return item;
	}
	public String getItemtype() {
		return itemtype;
	}
	public float getAmount() {
		return amount;
	}
}
