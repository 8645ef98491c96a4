package com.pelmebex.experimentalprediction.net

import com.pelmebex.core.datahandler.ResponseError
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Runs the service Observables off the main thread and reports on the main thread: the result to
 * onSuccess, progress and errors to the RequestCallback. A "log in again" answer (60000) is
 * reported as TYPE_LOGIN_OUT.
 */
class RequestManager {
    private val disposables = CompositeDisposable()

    fun <T> request(observable: Observable<T>, requestType: RequestType, callback: RequestCallback, onSuccess: (T) -> Unit) {
        callback.onRequestStart(requestType)
        callback.onRequest(requestType)
        disposables.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess(it)
                    callback.onRequestSuccess(requestType)
                }, { fail(requestType, callback, it) }))
    }

    fun <T> execute(observable: Observable<T>, requestType: RequestType, callback: RequestCallback, onSuccess: (T) -> Unit) {
        request(observable, requestType, callback, onSuccess)
    }

    /**
     * For requests whose answer carries no data: onSuccess runs once the request has completed.
     */
    fun executeWithoutResult(observable: Observable<*>, requestType: RequestType, callback: RequestCallback, onSuccess: () -> Unit) {
        callback.onRequestStart(requestType)
        callback.onRequest(requestType)
        disposables.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { fail(requestType, callback, it) }, {
                    onSuccess()
                    callback.onRequestSuccess(requestType)
                }))
    }

    private fun fail(requestType: RequestType, callback: RequestCallback, error: Throwable) {
        val cause = error.cause as? ResponseError
        val loggedOut = cause?.responseJson?.optInt("status") == 60000
        callback.onRequestError(if (loggedOut) RequestType.TYPE_LOGIN_OUT else requestType, error.message ?: "")
    }

    /**
     * Drops the pending requests; their callbacks no longer run.
     */
    fun cancelAll() {
        disposables.clear()
    }

    fun release() {
        disposables.dispose()
    }
}
