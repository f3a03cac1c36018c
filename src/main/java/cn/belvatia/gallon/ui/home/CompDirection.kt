package cn.belvatia.gallon.ui.home

/**
 * The direction tag carried by each ComparisonRowItem.
 */
private enum class CompDirection { BETTER, WORSE, NEUTRAL }
