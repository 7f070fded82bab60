/*
 * Builds a lookup from fifteen code strings, E0000 through E0014, to support messages read from
 * string resources. The text is resolved when the function runs, so it follows the Context's
 * current locale, and a map built earlier keeps its old text after a language change. Codes
 * outside this range have no entry, and get returns null for them.
 */
package com.valnefen.mysasymobile.model.api

import android.content.Context

import com.valnefen.mysasymobile.R

fun generateErrorMessages(context: Context): Map<String, String> {
    return mapOf(
        "E0000" to context.getString(R.string.supportErrorMessage0),
        "E0001" to context.getString(R.string.supportErrorMessage1),
        "E0002" to context.getString(R.string.supportErrorMessage2),
        "E0003" to context.getString(R.string.supportErrorMessage3),
        "E0004" to context.getString(R.string.supportErrorMessage4),
        "E0005" to context.getString(R.string.supportErrorMessage5),
        "E0006" to context.getString(R.string.supportErrorMessage6),
        "E0007" to context.getString(R.string.supportErrorMessage7),
        "E0008" to context.getString(R.string.supportErrorMessage8),
        "E0009" to context.getString(R.string.supportErrorMessage9),
        "E0010" to context.getString(R.string.supportErrorMessage10),
        "E0011" to context.getString(R.string.supportErrorMessage11),
        "E0012" to context.getString(R.string.supportErrorMessage12),
        "E0013" to context.getString(R.string.supportErrorMessage13),
        "E0014" to context.getString(R.string.supportErrorMessage14)
    )
}
