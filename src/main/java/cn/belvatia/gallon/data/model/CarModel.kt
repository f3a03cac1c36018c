package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

/**
 * 车型（车辆信息）模型
 *
 * 接口返回的 JSON 字段均为下划线命名（如 brand_name、model_name），
 * 使用 Gson @SerializedName 进行映射。
 */
data class CarModel(

    /** 车型 ID */
    val id: String = "",

    /** 品牌名称 */
    @SerializedName("brand_name")
    val brandName: String? = null,

    /** 车系名称 */
    @SerializedName("series_name")
    val seriesName: String? = null,

    /** 型号名称 */
    @SerializedName("model_name")
    val modelName: String? = null,

    /** 官方指导价 */
    @SerializedName("guide_price")
    val guidePrice: String? = null,

    /** 油箱容量 */
    @SerializedName("fuel_tank")
    val fuelTank: Double? = null,

    /** 版本年款 */
    @SerializedName("version_year")
    val versionYear: String? = null,

    /** 完整标题 */
    @SerializedName("title_l")
    val titleLong: String? = null,

    /** 中等标题 */
    @SerializedName("title_m")
    val titleMedium: String? = null,

    /** 短标题 */
    @SerializedName("title_s")
    val titleShort: String? = null,

    /** 是否电动车 */
    @SerializedName("is_electric")
    val isElectric: Boolean = false,

    /** 动力类型（可能为 null，需兼容） */
    @SerializedName("fuel_type")
    val fuelType: FuelType? = null

)
