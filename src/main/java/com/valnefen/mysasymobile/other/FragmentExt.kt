package com.valnefen.mysasymobile.other

import android.content.Context
import androidx.fragment.app.Fragment

/**
 * This function checks if a fragment is attached to a context and then executes a given operation on that context.
 *
 * @param operation operation to be executed on context
 */
inline fun Fragment.checkIfFragmentAttached(operation: Context.() -> Unit) {

    // The operation runs only while the fragment is attached; otherwise it is skipped without any
    // error.
    if (isAdded && context != null) {
        operation(requireContext())
    }
}
