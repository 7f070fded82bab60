package com.valnefen.mysasymobile.model

/**
 * Holds the loading status of an operation, with its value on success.
 */
sealed class Status {
    object Init : Status()
    object Loading : Status()
    /**
     * Failure stays open so FailureRetry can extend it; a check for Failure also matches
     * FailureRetry.
     */
    open class Failure(val exception: Exception? = null, val errorBody: String? = null) : Status()
    class Success<T>(val data: T? = null) : Status()
    class FailureRetry(exception : Exception? = null, errorBody : String? = null, val retryRequest: () -> Unit) : Failure(exception, errorBody)

    companion object {
        /**
         * Wraps any value, including null, as a Success.
         */
        val <T> T.asSuccessStatus get() = Success(this)
    }
}
