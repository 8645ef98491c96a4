package com.pelmebex.experimentalprediction;

/**
 * An event of the prediction pages on the RxBus; type 2: a share succeeded.
 */
public class BusEvent {
    public int type;

    public BusEvent(int type) {
        this.type = type;
    }
}
