/*
 * Pairs a current and a previous string value under one label, with a direction and a bold flag.
 */
package cn.belvatia.gallon.ui.home

internal data class ComparisonRowItem(
    val label: String,
    val current: String,
    val previous: String,
    val direction: CompDirection,
    val bold: Boolean
)
