package com.pelmebex.experimentalprediction;

/**
 * The share result posted on the RxBus, read as a BusEvent.
 */
public class ShareEvent extends BusEvent {

    public ShareEvent(int type) {
        super(type);
    }
}
