package com.pelmebex.core.callback;

/**
 * Told when the data a page shows has changed.
 */
public interface DataChangeListener {
    public void onDataChanged();
}
