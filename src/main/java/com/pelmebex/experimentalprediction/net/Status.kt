/*
 * Declares five plain constants with no fields or methods.
 */
package com.pelmebex.experimentalprediction.net

enum class Status {
    LOADING,
    ERROR,
    SUCCESS,
    EMPTY_SUCCESS,
    IDLE
}
