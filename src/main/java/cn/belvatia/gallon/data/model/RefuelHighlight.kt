/*
 * Holds one refuelling record. Gson maps the JSON keys fuel_amount and unit_price onto the
 * camelCase properties.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

data class RefuelHighlight(
    val date: String? = null,
    val consume: Double? = null,
    val mileage: Int? = null,
    @SerializedName("fuel_amount") val fuelAmount: Double? = null,
    @SerializedName("unit_price") val unitPrice: Double? = null,
    val price: Double? = null
)
