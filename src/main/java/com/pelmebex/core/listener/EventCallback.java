/*
 * Generic event callback: an integer event id plus any number of arguments.
 */
package com.pelmebex.core.listener;

public interface EventCallback {
	public void onEvent(int id, Object... param);
}
