/*
 * Gathers spending statistics: the options, the total and average amounts, the line-chart points,
 * a per-type breakdown and a date range value.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also gives this class a no-argument constructor.
 */
data class ConsumeStats(
    val options: List<ConsumeOption> = emptyList(),
    @SerializedName("total_amount") val totalAmount: Double = 0.0,
    @SerializedName("avg_amount") val avgAmount: Double = 0.0,
    @SerializedName("line_chart") val lineChart: List<ConsumePoint> = emptyList(),
    @SerializedName("consume_detail") val consumeDetail: List<ConsumeDetailItem> = emptyList(),
    @SerializedName("date_range") val dateRange: Long = 0L,
)
