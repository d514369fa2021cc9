/*
 * Callbacks that Common invokes on a screen: create() retries and negative() gives up.
 */
package com.sz.help;

public interface UserAlertDialog {
	abstract void create();

	abstract void negative();
}
