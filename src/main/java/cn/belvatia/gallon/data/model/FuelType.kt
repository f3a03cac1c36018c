/*
 * Gson writes each constant as the digit string in its annotation rather than its name.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

enum class FuelType(val code: Int) {
    @SerializedName("1") OIL(1),       // 燃油
    @SerializedName("2") ELECTRIC(2),  // 电量
    @SerializedName("3") MIXED(3),   // 混动
}
