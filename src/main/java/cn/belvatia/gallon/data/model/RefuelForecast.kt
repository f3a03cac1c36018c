package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

/**
 * 加油预测数据
 */
data class RefuelForecast(
    val available: Boolean = false,
    val reason: String? = null,
    @SerializedName("car_id") val carId: String? = null,
    val samples: Int? = null,
    @SerializedName("last_refuel_date") val lastRefuelDate: String? = null,
    @SerializedName("last_refuel_amount") val lastRefuelAmount: Double? = null,
    @SerializedName("last_refuel_mileage") val lastRefuelMileage: Int? = null,
    @SerializedName("avg_interval_days") val avgIntervalDays: Double? = null,
    @SerializedName("avg_amount") val avgAmount: Double? = null,
    @SerializedName("estimated_next_date") val estimatedNextDate: String? = null,
    @SerializedName("estimated_days_until") val estimatedDaysUntil: Int? = null,
    @SerializedName("estimated_next_amount") val estimatedNextAmount: Double? = null
)
