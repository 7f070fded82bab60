package com.valnefen.mysasymobile.ui.main.setting

/**
 * Programme lengths of the purchase screen by the tag of their radio button; the identifier is the
 * length part of the offering's package identifiers.
 */
enum class TypePayment(val tag: String, val identifier: String) {
    /**
     * Tags match the radio buttons' tags. An identifier such as "6m" is looked for in package
     * identifiers.
     */
    ONE_MONTH("1", "1m"),
    SIX_MONTHS("2", "6m"),
    ONE_YEAR("3", "1y")
}
