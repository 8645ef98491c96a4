package com.pelmebex.core.base.glidemodule;

/**
 * A picture of the image browser: its thumbnail or its original.
 */
public interface IBitmapOptionReady extends ImageUrlBuilder {
}
