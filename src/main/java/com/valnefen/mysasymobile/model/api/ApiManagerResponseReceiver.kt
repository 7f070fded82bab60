package com.valnefen.mysasymobile.model.api

/**
 * Receives the outcome of a request; output may be null.
 */
interface ApiManagerResponseReceiver {
    fun apiManagerResponse(output: ApiResponse?)
}
