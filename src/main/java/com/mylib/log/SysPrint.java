package com.mylib.log;

/**
 * 调试输出
 */
public class SysPrint {

	/**
	 * Prints one line on standard output (logcat's System.out on a phone).
	 */
	public static void out(String msg) {
		System.out.println(msg);
	}
}
