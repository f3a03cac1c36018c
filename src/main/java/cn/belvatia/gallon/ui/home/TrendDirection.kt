package cn.belvatia.gallon.ui.home

/** 趋势方向 */
internal enum class TrendDirection { IMPROVING, WORSENING, STABLE }
