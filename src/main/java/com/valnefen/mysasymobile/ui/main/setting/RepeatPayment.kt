package com.valnefen.mysasymobile.ui.main.setting

/**
 * Payment types of the purchase screen by the tag of their radio button: a one-time payment, or a
 * recurring one (the offering's "auto" packages).
 */
enum class RepeatPayment(val tag: String, val status: Boolean) {
    /**
     * Tags match the radio buttons' tags. Status is true only for the recurring payment.
     */
    ONE_TIME("1", false),
    RECURRING("2", true)
}
