package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

/** 用户与车辆概览返回的 bundle 结构。 */
data class ProfileBundle(
    val cars: List<CarItem> = emptyList(),
    val user: User,
    @SerializedName("cars_summary") val carsSummary: CarsSummary? = null,
    @SerializedName("data_summary") val dataSummary: DataSummary? = null,
)
