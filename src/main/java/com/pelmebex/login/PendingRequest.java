/*
 * Bundles a request type, a response listener, a context and a user into one package-visible
 * holder; the constructor only stores the four arguments.
 */
package com.pelmebex.login;

import android.content.Context;

import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;

class PendingRequest {
    int requestType;
    Context context;
    User user;
    ResponseListener callback;

    public PendingRequest(int mRequestType, ResponseListener callback, Context context, User user) {
        this.requestType = mRequestType;
        this.context = context;
        this.user = user;
        this.callback = callback;
    }
}
