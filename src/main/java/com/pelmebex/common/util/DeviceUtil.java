/*
 * Reports whether the running device needs special handling: true only on API 14 or later when
 * Build.MODEL matches one of a fixed set of exact names or prefixes.
 */
package com.pelmebex.common.util;

import android.os.Build;

public class DeviceUtil {
	
	/** 
	 * 是否为需要特殊处理的机型
	 */
	public static boolean isSpecialModel() {
		boolean ret = false;
		// Below API 14 the model is never checked and the result stays false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			String model = Build.MODEL;
			if(model.equals("") 
					||model.equals("") 
					|| model.startsWith("") 
					|| model.startsWith("") 
					|| model.equalsIgnoreCase("") 
					|| model.equals("")
					|| model.equals("m1 note")
					|| model.equals("")) {
				ret = true;
			}
		}
		return ret; 
	}
}
