package com.sz.model;

/**
 * 记录闹钟的频率
 */
public class MyApplication {
	public static boolean apply = true;// 软件是否开机自动开启
	/**
	 * Static fields are shared by the whole process and return to these defaults on restart.
	 */
	public static int frequency = 5;// 闹钟提示的频率
	public static boolean bell = true;// 收到新单是否响铃
	public static boolean vibration = false;// 收到新单是否振动
	public static String sheetType ; // 单据的类型
}
