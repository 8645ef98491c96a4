/*
 * Callback interface that hands over one loaded native media ad item.
 */
package com.pelmebex.common.fragment.more;

import com.qq.e.ads.nativ.NativeMediaADData;

public interface AdListener {
    public void onAdLoaded(NativeMediaADData adData);
}
