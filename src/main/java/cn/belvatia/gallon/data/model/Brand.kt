package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

/**
 * 品牌
 */
data class Brand(
    val id: String = "",
    val name: String = "",
    @SerializedName("e_name") val englishName: String? = null,
    @SerializedName("full_name") val fullName: String? = null,
    val logo: String = "",
    @SerializedName("country_id") val countryId: String? = null,
    val pinyin: String? = null,
    @SerializedName("pinyin_initial") val pinyinInitial: String = "",
    @SerializedName("vehicle_type") val vehicleType: Int? = null,
)
