/*
 * Formats amounts as text: formatMoney gives two decimals with grouping, formatNumber gives two
 * decimals without it, and shortMoney gives a compact label.
 */
package cn.belvatia.gallon.ui.expend

import java.text.NumberFormat
import java.util.Locale

/** 统一金额格式化：2 位小数 + 千分位。 */
private val MONEY_FORMAT: NumberFormat = NumberFormat.getNumberInstance(Locale.CHINA).apply {
    minimumFractionDigits = 2
    maximumFractionDigits = 2
    isGroupingUsed = true  // 千分位
}

/** 金额格式化入口。 */
fun formatMoney(value: Double): String = MONEY_FORMAT.format(value)

/** 数值格式化：2 位小数，无千分位。 */
fun Double.formatNumber(): String = String.format("%.2f", this)

/** 缩写金额：大额自动用 k / w。 */
fun shortMoney(value: Double): String = when {
    // Thresholds are checked from largest down: 12345.0 gives "1.2w", 1500.0 gives "2k" and 999.0
    // gives "999". Negative values always take the plain branch.
    value >= 10000 -> String.format("%.1fw", value / 10000)
    value >= 1000 -> String.format("%.0fk", value / 1000)
    else -> String.format("%.0f", value)
}
