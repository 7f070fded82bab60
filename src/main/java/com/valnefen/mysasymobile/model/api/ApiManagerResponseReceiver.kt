package com.valnefen.mysasymobile.model.api

/**
 * Receives the outcome of a request.
 */
interface ApiManagerResponseReceiver {
    fun apiManagerResponse(output: ApiResponse)
}
