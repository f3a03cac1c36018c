package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

/**
 * 环比/同比：previous 为上一周期，yearAgo 为去年同期。
 */
data class ConsumeComparison(
    @SerializedName("period_label") val periodLabel: String = "",
    val current: PeriodMetrics = PeriodMetrics(),
    val previous: PeriodMetrics? = null,
    @SerializedName("year_ago") val yearAgo: PeriodMetrics? = null,
)
