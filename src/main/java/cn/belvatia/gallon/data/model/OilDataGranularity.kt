package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

/**
 * How the points of the consumption and price series are grouped; Gson reads the lowercase names.
 */
enum class OilDataGranularity {
    @SerializedName("day") DAY,
    @SerializedName("week") WEEK,
    @SerializedName("month") MONTH,
    @SerializedName("quarter") QUARTER,
    @SerializedName("year") YEAR,
}
