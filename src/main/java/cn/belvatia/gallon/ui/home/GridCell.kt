/*
 * Holds a labelled value with its unit kept as a separate string.
 */
package cn.belvatia.gallon.ui.home

internal data class GridCell(
    val label: String,
    val value: String,
    val unit: String
)
