/*
 * One unit price and its date, read by Gson from unit_price and oli_date.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class PriceRecord(
    @SerializedName("unit_price") val unitPrice: Double = 0.0,
    @SerializedName("oli_date") val date: Date? = null,
)
