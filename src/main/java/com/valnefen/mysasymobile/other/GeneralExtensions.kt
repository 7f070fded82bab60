/*
 * Helpers that turn exceptions into null results and simplify null checks.
 */
package com.valnefen.mysasymobile.other

fun <T> tryCatch(method: () -> T): T? {
    return tryCatch(method, null, null)
}

fun <T> tryCatch(
    method: () -> T,
    catcher: ((Exception) -> Unit)? = null,
    finalizer: (() -> Unit)? = null
): T? {

    var result: T?

    try {
        result = method()
    }
    catch (e: Exception) {
        result = null
        // A given catcher replaces the stack trace print, and the finalizer runs either way.
        catcher?.invoke(e) ?: run { e.printStackTrace() }
    }
    finally {
        finalizer?.invoke()
    }

    return result
}

fun Boolean?.orFalse(): Boolean {
    return this ?: false
}

fun Any?.isNotNull(): Boolean {
    return this != null
}
