/*
 * Holds one dated point with a total amount and a count; only the date has no default.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class ConsumePoint(
    @SerializedName("cost_date") val date: Date,
    @SerializedName("total_amount") val totalAmount: Double = 0.0,
    val number: Int = 0,
)
