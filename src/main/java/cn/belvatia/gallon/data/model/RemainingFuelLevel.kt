/*
 * Lists the fuel levels to choose from, each pairing the JSON code Gson matches with a percentage
 * and a title; reading "3" gives ONE_QUARTER at 25.0.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

/**
 * Remaining fuel levels
 */
enum class RemainingFuelLevel(
    val code: String,
    val percent: Double,
    val title: String
) {
    @SerializedName("1") LIGHT("1", 10.0, "light"),
    @SerializedName("4") ONE_EIGHTH("4", 12.5, "One Eighth"),
    @SerializedName("3") ONE_QUARTER("3", 25.0, "One Quarter"),
    @SerializedName("2") HALF("2", 50.0, "Half"),
    @SerializedName("5") CUSTOM("5", 0.0, "Custom");
}
