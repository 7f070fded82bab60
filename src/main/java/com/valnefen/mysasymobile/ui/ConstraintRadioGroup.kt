/*
 * Keeps at most one compound button child checked at a time and styles each button by its state.
 * The init block reads the selected and unselected colours and fonts from the layout attributes.
 * Each button is registered in onViewAdded with its own checked listener. Checking a button goes
 * through onButtonChecked, which unchecks the rest, repaints the new one and tells the group's
 * listener. Unchecked buttons repaint themselves through their own listeners. checkPackage stands
 * apart from the group's state and only picks a purchase package for display.
 */
package com.valnefen.mysasymobile.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import com.valnefen.mysasymobile.R

/**
 * A radio group laid out as a ConstraintLayout: of its compound button children only one is checked
 * at a time. The checked one takes the selected background, text colour and font, the others the
 * unselected ones.
 */
class ConstraintRadioGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Holds only the compound button children, in the order they were added. onButtonChecked walks
     * this list to uncheck every button but the chosen one.
     */
    private val buttons = ArrayList<CompoundButton>()
    private var checkedChangeListener: OnCheckedChangeListener? = null

    /**
     * Each style stays null when its attribute is absent. paint then leaves that property of the
     * button as it was, so the button keeps its own style.
     */
    private var selectedBackgroundColor: Int? = null
    private var selectedTextColor: Int? = null
    private var selectedFont: Typeface? = null
    private var unSelectedBackgroundColor: Int? = null
    private var unSelectedTextColor: Int? = null
    private var unSelectedFont: Typeface? = null

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ConstraintRadioGroup, defStyleAttr, 0)
        selectedBackgroundColor = a.colorOrNull(R.styleable.ConstraintRadioGroup_selected_background_color)
        selectedTextColor = a.colorOrNull(R.styleable.ConstraintRadioGroup_selected_text_color)
        selectedFont = a.fontOrNull(R.styleable.ConstraintRadioGroup_selected_font)
        unSelectedBackgroundColor = a.colorOrNull(R.styleable.ConstraintRadioGroup_unSelected_background_color)
        unSelectedTextColor = a.colorOrNull(R.styleable.ConstraintRadioGroup_unSelected_text_color)
        unSelectedFont = a.fontOrNull(R.styleable.ConstraintRadioGroup_unSelected_font)
        a.recycle()
    }

    internal fun setCheckedChangeListener(listener: OnCheckedChangeListener?) {
        checkedChangeListener = listener
    }

    override fun onViewAdded(view: View?) {
        super.onViewAdded(view)
        if (view is CompoundButton) {
            buttons.add(view)
            // Unchecking a button through onButtonChecked fires this listener with isChecked
            // false, and that call repaints the button in the unselected style.
            view.setOnCheckedChangeListener { button, isChecked ->
                if (isChecked) {
                    onButtonChecked(button)
                } else {
                    paint(button)
                }
            }
            // A child that is added already checked takes the check from the buttons added before
            // it. When several checked children are inflated, the last one added stays checked.
            if (view.isChecked) {
                onButtonChecked(view)
            } else {
                paint(view)
            }
        }
    }

    override fun onViewRemoved(view: View?) {
        super.onViewRemoved(view)
        if (view is CompoundButton) {
            buttons.remove(view)
            // Clearing the listener means a removed button's later checks no longer change the
            // group.
            view.setOnCheckedChangeListener(null)
        }
    }

    /**
     * The package of the offering for the payment type and length: recurring packages carry "auto"
     * in their identifier, and an empty length identifier takes the first package of the type.
     * Returns the package (null if the offering has none) and its price for display.
     */
    fun checkPackage(offering: Offering?, repeat: Boolean, identifier: String): Pair<Package?, String> {
        // The first match in the offering's order wins. For example, with repeat false any
        // identifier that contains "auto" is skipped. With an empty identifier, the first package
        // of the right type is taken.
        val pack = offering?.availablePackages?.firstOrNull {
            it.identifier.contains("auto") == repeat && it.identifier.contains(identifier)
        }
        return Pair(pack, pack?.product?.price?.formatted ?: "")
    }

    private fun onButtonChecked(checkedButton: CompoundButton) {
        for (button in buttons) {
            if (button != checkedButton) {
                button.isChecked = false
            }
        }
        // The button is painted before the listener runs, so the listener already sees the final
        // style.
        paint(checkedButton)
        checkedChangeListener?.onCheckedChanged(this, checkedButton)
    }

    private fun paint(button: CompoundButton) {
        val backgroundColor = if (button.isChecked) selectedBackgroundColor else unSelectedBackgroundColor
        val textColor = if (button.isChecked) selectedTextColor else unSelectedTextColor
        val font = if (button.isChecked) selectedFont else unSelectedFont
        backgroundColor?.let { button.setBackgroundColor(it) }
        textColor?.let { button.setTextColor(it) }
        font?.let { button.typeface = it }
    }

    private fun TypedArray.colorOrNull(index: Int): Int? =
        if (hasValue(index)) getColor(index, 0) else null

    private fun TypedArray.fontOrNull(index: Int): Typeface? {
        // A missing font attribute gives resource id 0, which here means no font is set.
        val id = getResourceId(index, 0)
        return if (id != 0) ResourcesCompat.getFont(context, id) else null
    }
}
