package cn.belvatia.gallon.ui.expend

import cn.belvatia.gallon.data.model.ExpenseSummary
import java.util.Calendar

/**
 * 过滤明显无效的占位数据（日期早于 2000 年视为哨兵值）。
 */
internal fun ExpenseSummary.filterSentinelCostData(): ExpenseSummary {
    // One default-time-zone Calendar is reused for every entry's year check.
    val cal = Calendar.getInstance()
    val filtered = costData.filter {
        cal.time = it.date
        cal.get(Calendar.YEAR) >= 2000
    }
    // Returns the original instance when nothing was dropped.
    return if (filtered.size != costData.size) copy(costData = filtered) else this
}
