/*
 * Holds a car's expense totals, per-kilometre, daily, cycle and current-month costs and chart
 * points, read from snake_case JSON keys. Every constructor parameter has a default, so absent
 * values become zeros, null or an empty list.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

data class ExpenseSummary(
    @SerializedName("car_id") val carId: Int = 0,
    @SerializedName("energy_type") val energyType: EnergyType? = null,
    @SerializedName("total_cost") val totalCost: Double = 0.0,
    @SerializedName("everykm_cost") val everyKmCost: Double = 0.0,
    @SerializedName("total_oilmoney") val totalOilMoney: Double = 0.0,
    @SerializedName("everykm_money") val everyKmMoney: Double = 0.0,
    @SerializedName("cycle_cost") val cycleCost: Double = 0.0,
    @SerializedName("everyday_cost") val everydayCost: Double = 0.0,
    @SerializedName("thermonth_cost") val currentMonthCost: Double = 0.0,
    @SerializedName("total_othermoney") val totalOtherMoney: Double = 0.0,
    @SerializedName("cost_data") val costData: List<ExpensePoint> = emptyList(),
    val comparison: ConsumeComparison? = null
) {
    /**
     * A new EnergyTerms is built from energyType on each access rather than stored, and a null
     * energyType is passed on as is.
     */
    val terms: EnergyTerms get() = EnergyTerms(energyType)
}
