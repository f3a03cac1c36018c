/*
 * Lists the vehicle categories, each with an integer code and a display title; Gson reads and
 * writes them as the strings "1", "2" or "4".
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

enum class VehicleType(val code: Int, val title: String) {
    @SerializedName("1") PASSENGER(1, "乘用车"),
    @SerializedName("2") COMMERCIAL(2, "商用车"),
    @SerializedName("4") MOTORCYCLE(4, "摩托车"),
}
