/*
 * A CarItem plus its add and cost counts, both zero when not given.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

data class CarDetail(
    val car: CarItem,
    @SerializedName("add_count") val addCount: Int = 0,
    @SerializedName("cost_count") val costCount: Int = 0,
)
