/*
 * Callback through which a ConstraintRadioGroup reports the compound button that became checked.
 */
package com.valnefen.mysasymobile.ui

import android.widget.CompoundButton

internal interface OnCheckedChangeListener {
    fun onCheckedChanged(group: ConstraintRadioGroup, checkedButton: CompoundButton)
}
