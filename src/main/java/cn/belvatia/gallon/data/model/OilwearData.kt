/*
 * Gathers a car's fuel or energy usage summary as Gson maps it from snake_case JSON keys. It
 * includes per-date consumption records, price records and optional stability and comparison
 * details.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

/**
 * Some figures (newConsume, totalOil, cycleCost) are kept as strings while others are numeric, so
 * they must be parsed before any arithmetic.
 */
data class OilwearData(
    @SerializedName("car_id")           val carId: Int = 0,
    @SerializedName("energy_type")      val energyType: EnergyType? = null,
    @SerializedName("oli_new_consume")  val newConsume: String = "",
    @SerializedName("total_km")         val totalKm: Int = 0,
    @SerializedName("day_km")           val dayKm: Double = 0.0,
    @SerializedName("total_oli")        val totalOil: String = "",
    @SerializedName("oli_total_consume")val totalConsume: Double = 0.0,
    @SerializedName("addoli_cycle")     val addOilCycle: Double = 0.0,
    @SerializedName("cycle_cost")       val cycleCost: String = "",
    @SerializedName("oli_data")         val oilData: List<OilRecord> = emptyList(),
    @SerializedName("oli_data_granularity") val dataGranularity: OilDataGranularity? = null,
    @SerializedName("price_data")       val priceData: List<PriceRecord> = emptyList(),
    @SerializedName("consume_stability")  val consumeStability: ConsumeStability? = null,
    val comparison: ConsumeComparison? = null
) {
    /**
     * A fresh EnergyTerms is built from energyType on every read, so nothing is cached and a null
     * energyType is passed through.
     */
    val terms: EnergyTerms
        get() = EnergyTerms(energyType)
}
