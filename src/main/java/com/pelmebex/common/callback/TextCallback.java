package com.pelmebex.common.callback;

/**
 * Single-method callback that receives one text message.
 */
public interface TextCallback {

    public void onMessage(String aMessage);

}
