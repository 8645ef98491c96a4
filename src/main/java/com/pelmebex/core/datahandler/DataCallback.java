package com.pelmebex.core.datahandler;

/**
 * Listener of DataHandler requests: the ResponseListener under the name those callers use.
 */
public interface DataCallback extends ResponseListener {
}
