/*
 * Lets a running request show progress, with optional text resource, and hide it.
 */
package com.valnefen.mysasymobile.model.api

interface ApiManagerProgressListener {
    fun hideProgressBar()
    fun showProgressBar(textResId : Int?)
}
