/*
 * Holds totals parsed by Gson: refuel count, cost over the last 30 days and all-time cost. Each
 * total defaults to zero.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

data class DataSummary(
    @SerializedName("total_refuel_count") val totalRefuelCount: Int = 0,
    @SerializedName("total_cost_30d") val totalCost30d: Double = 0.0,
    @SerializedName("total_cost_all") val totalCostAll: Double = 0.0,
)
