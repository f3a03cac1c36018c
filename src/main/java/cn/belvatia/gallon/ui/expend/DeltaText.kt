/*
 * Pairs a line of display text with the color to draw it in.
 */
package cn.belvatia.gallon.ui.expend

import androidx.compose.ui.graphics.Color

internal data class DeltaText(val text: String, val color: Color)
