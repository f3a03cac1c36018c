/*
 * Carries one record that Gson reads from JSON: phone, car type and model, purchase price and
 * time, province, city, status, back time, remark and creation time. Every field defaults to null,
 * so a missing key leaves its field null.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

data class DataBackResult(
    @SerializedName("id") val id: Int? = null,
    val telephone: String? = null,
    @SerializedName("car_type") val carType: Int? = null,
    @SerializedName("car_model") val carModel: Int? = null,
    @SerializedName("car_model_name") val carModelName: String? = null,
    @SerializedName("buying_price") val buyingPrice: Double? = null,
    @SerializedName("buying_time") val buyingTime: String? = null,
    @SerializedName("province_id") val provinceId: Int? = null,
    @SerializedName("province_name") val provinceName: String? = null,
    @SerializedName("city_id") val cityId: Int? = null,
    @SerializedName("city_name") val cityName: String? = null,
    @SerializedName("status") val status: Int? = null,
    @SerializedName("back_time") val backTime: String? = null,
    val remark: String? = null,
    @SerializedName("create_time") val createTime: String? = null,
)
