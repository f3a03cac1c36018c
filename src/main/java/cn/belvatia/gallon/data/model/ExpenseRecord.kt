/*
 * Models an expense record for Gson, whose SerializedName annotations map snake_case JSON keys
 * onto the properties; ExpenseDraft copies its id, time, money, type and remarks for editing.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class ExpenseRecord(
    @SerializedName("id") val id: Int? = null,
    val money: Double? = null,
    @SerializedName("car_id") val carId: Int? = null,
    @SerializedName("energy_type") val energyType: EnergyType? = null,
    @SerializedName("cost_time") val costTime: Date,
    @SerializedName("latest_mileage") val latestMileage: Int? = null,
    @SerializedName("cost_type") val costType: ExpenseType = ExpenseType.MINOR_MAINTENANCE,
    @SerializedName("cost_type_name") val costTypeName: String? = null,
    val remarks: String? = null,
    @SerializedName("create_time") val createTime: String? = null
)
