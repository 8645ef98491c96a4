/*
 * Plain data that fills UpdateActivity's title, text, ignore button and stored version.
 */
package com.pelmebex.common.update;

public class UpdateInfo {
	public String title;
	public String description;
	public boolean forceUpdate;
	public int versionCode;
}
