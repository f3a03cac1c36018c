/*
 * Holds a car count and total kilometres driven; Gson maps the key total_km_driven.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

data class CarsSummary(
    val count: Int = 0,
    @SerializedName("total_km_driven") val totalKmDriven: Long = 0,
)
