package cn.belvatia.gallon.ui.addfuel

import java.util.Locale

/** Keep only digits and decimal points. */
internal fun sanitizeDecimal(input: String): String = input.filter { it.isDigit() || it == '.' }

/**
 * Zero, negative, NaN and infinite values all format as an empty string; 3.456 gives "3.46".
 */
internal fun Double.format(): String =
    if (isFinite() && this > 0) String.format(Locale.US, "%.2f", this) else ""

/** Formats a nullable double for editing: integer-valued values drop the .00. */
internal fun Double?.toEditString(): String = when {
    this == null || this <= 0 -> ""
    // 40.0 edits as "40" while 40.5 keeps two places, "40.50".
    this % 1.0 == 0.0 -> this.toLong().toString()
    else -> String.format(Locale.US, "%.2f", this)
}
