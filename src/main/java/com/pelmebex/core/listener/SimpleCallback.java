/*
 * Callback with one method, called to signal that some work has finished.
 */
package com.pelmebex.core.listener;

public interface SimpleCallback {
    public void onFinished();
}
