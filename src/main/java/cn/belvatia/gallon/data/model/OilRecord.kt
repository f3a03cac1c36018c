/*
 * One consumption value with its date, read by Gson from oli_consume and oli_date.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class OilRecord(
    @SerializedName("oli_consume") val consume: Double = 0.0,
    @SerializedName("oli_date")    val date: Date? = null
)
