/*
 * Declares three plain constants with no fields or methods, told apart only by identity and
 * ordinal.
 */
package com.pelmebex.experimentalprediction

enum class PredictionHomeType {
    RECOMMENDMASTER,
    UNWIN,
    PKDATA,
}
