package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

/**
 * 车系信息模型
 *
 * JSON 字段为下划线命名，使用 @SerializedName 进行映射。
 */
data class CarSeries(

    /** 车系 ID */
    val id: String = "",

    /** 所属品牌 ID */
    @SerializedName("brand_id")
    val brandId: String? = null,

    /** 制造商 ID */
    @SerializedName("mfrs_id")
    val mfrsId: String? = null,

    /** 车系名称 */
    val name: String = "",

    /** 车系展示名称 */
    @SerializedName("name_show")
    val nameShow: String? = null,

    /** 车系全名 */
    val fullname: String? = null,

    /** 车系英文名 */
    val ename: String? = null,

    /** 车系图标 */
    val icon: String? = null,

    /** 拼音 */
    val pinyin: String? = null,

    /** 拼音首字母 */
    @SerializedName("pinyin_initial")
    val pinyinInitial: String? = null,

    /** 车系等级 ID */
    @SerializedName("level_id")
    val levelId: Int? = null,

    /** 车辆类型 */
    @SerializedName("vehicle_type")
    val vehicleType: Int? = null

)
