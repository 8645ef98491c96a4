// Stand-in for the SwiftPass payment SDK (com.switfpass.pay), which no registry serves: a payment request.
package com.switfpass.pay.bean;

public class RequestMsg {
    private String tokenId;
    private String tradeType;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }
}
