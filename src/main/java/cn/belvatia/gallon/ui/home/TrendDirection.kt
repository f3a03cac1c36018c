package cn.belvatia.gallon.ui.home

/** 趋势方向 */
private enum class TrendDirection { IMPROVING, WORSENING, STABLE }
