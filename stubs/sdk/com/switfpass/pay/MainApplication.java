// Stand-in for the SwiftPass payment SDK (com.switfpass.pay), which no registry serves: its trade type names.
package com.switfpass.pay;

public class MainApplication {
    /** WeChat payment through a web page. */
    public static final String PAY_WX_WAP = "pay.weixin.wappay";
    /** The obfuscated name under which the other PayFragment reads the same trade type. */
    public static final String t = PAY_WX_WAP;
}
