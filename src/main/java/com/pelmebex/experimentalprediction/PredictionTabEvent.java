package com.pelmebex.experimentalprediction;

/**
 * Asks the prediction home to show a sub tab (posted on the RxBus by a push link).
 */
public class PredictionTabEvent {
    public int position;

    public PredictionTabEvent(int position) {
        this.position = position;
    }
}
