package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

/** 周期指标。 */
data class PeriodMetrics(
    @SerializedName("refuel_count") val refuelCount: Int = 0,
    @SerializedName("avg_consume") val avgConsume: Double? = null,
    @SerializedName("total_km") val totalKm: Double = 0.0,
    @SerializedName("total_oilmoney") val totalOilmoney: Double = 0.0,
    @SerializedName("total_othermoney") val totalOthermoney: Double = 0.0,
    @SerializedName("total_cost") val totalCost: Double = 0.0,
)
