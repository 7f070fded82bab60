/*
 * Flags device names that start with either listed prefix, matched case-sensitively.
 */
package com.valnefen.mysasymobile.other

private const val ELONGA = "Elonga-"
private const val HW706 = "HW706V-"

fun String.isForbidden() = startsWith(HW706) || startsWith(ELONGA)
