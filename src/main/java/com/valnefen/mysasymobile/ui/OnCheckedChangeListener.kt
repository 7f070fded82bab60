package com.valnefen.mysasymobile.ui

import android.widget.CompoundButton

internal interface OnCheckedChangeListener {
    /**
     * Either argument may be null, so implementations must check both.
     */
    fun onCheckedChanged(group: ConstraintRadioGroup?, checkedButton: CompoundButton?)
}
