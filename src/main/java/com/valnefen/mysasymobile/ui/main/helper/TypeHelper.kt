package com.valnefen.mysasymobile.ui.main.helper

/**
 * Selects which helper MainHelperFragment shows. Each value needs branches in every when there.
 */
enum class TypeHelper {
    PROFILE, // training profile
    COMPENSATION,
    AGE // functional age
}
