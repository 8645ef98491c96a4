// Stand-in for the SwiftPass payment SDK (com.switfpass.pay), which no registry serves: the obfuscated name of
// RequestMsg as the code calls it (e() = setTokenId, b() = setTradeType).
package com.switfpass.pay.a;

import com.switfpass.pay.bean.RequestMsg;

public class b extends RequestMsg {

    public void e(String tokenId) {
        setTokenId(tokenId);
    }

    public void b(String tradeType) {
        setTradeType(tradeType);
    }
}
