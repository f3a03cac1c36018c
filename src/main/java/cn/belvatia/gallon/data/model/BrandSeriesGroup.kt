/*
 * Gson-mapped manufacturer with its list of car series.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

/**
 * 品牌车型分组：一个厂商及其车系列表。
 */
data class BrandSeriesGroup(
    @SerializedName("mfrs_id") val mfrsId: String = "",
    @SerializedName("mfrs_name") val mfrsName: String = "",
    val series: List<CarSeries> = emptyList(),
) {
    /**
     * Builds a new CarManufacturer from mfrsId and mfrsName on each read.
     */
    val manufacturer: CarManufacturer
        get() = CarManufacturer(mfrsId, mfrsName)
}
