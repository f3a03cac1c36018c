/*
 * Holds one car's yearly fuel and cost summary, read from JSON through Gson; the SerializedName
 * keys map snake_case fields such as total_oilmoney to camelCase properties, and the four
 * highlight objects default to null.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

/**
 * Among the numeric fields only avgConsume and yoyAvgConsumeChange are nullable, so callers must
 * handle them being absent, while the counts and totals fall back to zero.
 */
data class YearReport(
    @SerializedName("car_id")
    val carId: String? = null,
    val year: Int? = null,
    @SerializedName("refuel_count")
    val refuelCount: Int = 0,
    @SerializedName("total_km")
    val totalKm: Double = 0.0,
    @SerializedName("total_oilmoney")
    val totalOilmoney: Double = 0.0,
    @SerializedName("total_othermoney")
    val totalOthermoney: Double = 0.0,
    @SerializedName("total_cost")
    val totalCost: Double = 0.0,
    @SerializedName("avg_consume")
    val avgConsume: Double? = null,
    @SerializedName("yoy_avg_consume_change")
    val yoyAvgConsumeChange: Double? = null,
    @SerializedName("best_refuel")
    val bestRefuel: RefuelHighlight? = null,
    @SerializedName("worst_refuel")
    val worstRefuel: RefuelHighlight? = null,
    @SerializedName("highest_unit_price")
    val highestUnitPrice: UnitPriceHighlight? = null,
    @SerializedName("lowest_unit_price")
    val lowestUnitPrice: UnitPriceHighlight? = null,
)
