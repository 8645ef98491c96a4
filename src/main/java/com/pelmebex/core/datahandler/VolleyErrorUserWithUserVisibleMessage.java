package com.pelmebex.core.datahandler;

import com.android.volley.VolleyError;

/**
 * Volley error carrying a message meant for the user.
 */
public class VolleyErrorUserWithUserVisibleMessage extends VolleyError {
    public String errorMsg;

    public VolleyErrorUserWithUserVisibleMessage(String message) {
        super(message);
        this.errorMsg = message;
    }
}
