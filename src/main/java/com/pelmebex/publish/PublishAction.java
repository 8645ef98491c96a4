/*
 * Callback with one method, which takes no arguments and returns nothing.
 */
package com.pelmebex.publish;

public interface PublishAction {
	public void execute();
	
}
