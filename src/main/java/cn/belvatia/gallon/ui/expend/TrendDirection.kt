/*
 * The three directions a trend can take: decreasing, increasing or stable.
 */
package cn.belvatia.gallon.ui.expend

internal enum class TrendDirection { DECREASING, INCREASING, STABLE }
