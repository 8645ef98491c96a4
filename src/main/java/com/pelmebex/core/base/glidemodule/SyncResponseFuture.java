/*
 * Blocking Future that is also a Volley response and error listener: the network side calls
 * onResponse or onErrorResponse, and a waiting get() wakes through notifyAll. Every field is
 * written inside a synchronized method. An error takes precedence over a result, and a request set
 * after cancel is cancelled at once.
 */
package com.pelmebex.core.base.glidemodule;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SyncResponseFuture<T> implements Response.ErrorListener, Response.Listener<T>, Future<T> {
    private boolean done      = false;
    private boolean cancelled = false;
    private VolleyError error;
    private T           result;
    private Request<?>  request;

    public static <E> SyncResponseFuture<E> create() {
        return new SyncResponseFuture<E>();
    }

    public synchronized void setRequest(Request<?> request) {
        this.request = request;
        // setRequest can run after cancel, at a point when the future had no request to cancel
        // yet; this check covers that order.
        if (this.cancelled && this.request != null) {
            this.request.cancel();
        }
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        // Once a result, an error or an earlier cancel is in, cancel returns false and changes
        // nothing.
        if (isDone()) {
            return false;
        }

        this.cancelled = true;
        if (request != null) {
            request.cancel();
        }

        notifyAll();

        return true;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        try {
            return waitForResult(null);
        } catch (TimeoutException e) {
            // Should not happen
            throw new AssertionError(e);
        }
    }

    @Override
    public T get(long timeout, TimeUnit units) throws InterruptedException, ExecutionException,
            TimeoutException {
        Long timeoutMs = TimeUnit.MILLISECONDS.convert(timeout, units);
        return waitForResult(timeoutMs);
    }

    private synchronized T waitForResult(Long timeoutMs) throws InterruptedException,
            ExecutionException, TimeoutException {
        if (error != null) {
            throw new ExecutionException(error);
        }

        if (done) {
            return result;
        }

        if (isCancelled()) {
            throw new CancellationException();
        }

        // A null timeout waits with no limit; a zero or negative timeout skips waiting and falls
        // through to the checks, which throw TimeoutException if nothing has arrived.
        if (timeoutMs == null) {
            wait(0);
        } else if (timeoutMs > 0) {
            wait(timeoutMs);
        }

        if (error != null) {
            throw new ExecutionException(error);
        }

        if (isCancelled()) {
            throw new CancellationException();
        }

        if (!done) {
            throw new TimeoutException();
        }

        return result;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public synchronized boolean isDone() {
        // An error counts as done even though onErrorResponse never sets the done flag.
        return done || error != null || isCancelled();
    }

    @Override
    public synchronized void onResponse(T response) {
        this.done = true;
        this.result = response;
        notifyAll();
    }

    @Override
    public synchronized void onErrorResponse(VolleyError err) {
        this.error = err;
        notifyAll();
    }
}
