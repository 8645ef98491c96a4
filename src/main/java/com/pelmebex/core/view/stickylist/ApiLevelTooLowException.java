/*
 * Unchecked exception whose message states the API level that the failing feature requires.
 */
package com.pelmebex.core.view.stickylist;

public class ApiLevelTooLowException extends RuntimeException {

    private static final long serialVersionUID = -5480068364264456757L;

    public ApiLevelTooLowException(final int apiLevel) {
        super("Requires API level " + apiLevel);
    }

}
