package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

/**
 * 车辆类型枚举
 */
enum class CarType(val code: Int, val title: String) {
    /** 汽车 */
    @SerializedName("1")
    FUEL_CAR(1, "汽车"),

    /** 摩托车 */
    @SerializedName("2")
    MOTORCYCLE(2, "摩托车");
}
