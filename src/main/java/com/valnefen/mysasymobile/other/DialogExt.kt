/*
 * Builds and shows an AlertDialog with a required positive button and an optional message and
 * negative button.
 */
package com.valnefen.mysasymobile.other

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

fun Context.showActionDialog(
    title: String,
    @StringRes messageRes: Int? = null,
    @StringRes negativeButtonTitleRes: Int? = null,
    @StringRes positiveButtonTitleRes: Int,
    positiveAction: () -> Unit = {},
    negativeAction: (() -> Unit)? = null,
    dismissible: Boolean = true
) {

    // dismissible sets whether the dialog can be cancelled without pressing a button.
    AlertDialog.Builder(this)
        .setCancelable(dismissible)
        .setTitle(title)
        .apply {
            messageRes?.let {
                setMessage(it)
            }
        }
        .apply {
            // The negative button appears only when its title is given, and negativeAction runs
            // before the dialog is dismissed.
            negativeButtonTitleRes?.let {
                setNegativeButton(it) { dialog, _ ->
                    negativeAction?.invoke()
                    dialog.dismiss()
                }
            }
        }
        .setPositiveButton(positiveButtonTitleRes) { _, _ -> positiveAction.invoke() }
        .create().show()
}
