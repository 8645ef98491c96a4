package com.pelmebex.experimentalprediction.net

/**
 * Progress of one request run by RequestManager. Every method has a default, so a listener only
 * overrides what it needs; onRequestError hands on to onRequestFailed unless overridden.
 */
interface RequestCallback {
    fun onRequestStart(requestType: RequestType) {
    }

    fun onRequest(requestType: RequestType) {
    }

    fun onRequestSuccess(requestType: RequestType) {
    }

    fun onRequestError(requestType: RequestType, errorMessage: String) {
        onRequestFailed(requestType, errorMessage)
    }

    fun onRequestFailed(requestType: RequestType, errorMessage: String) {
    }
}
