/*
 * Pairs a date with a unit price read from the unit_price JSON key.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

data class UnitPriceHighlight(
    val date: String? = null,
    @SerializedName("unit_price") val unitPrice: Double? = null
)
