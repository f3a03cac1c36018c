/*
 * Describes one fuel record as a mutable data class mapped to JSON through Gson; annotated fields
 * use their snake_case keys, while remarks, lng and lat use their own names as keys.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can use;
 * a key missing from the JSON then leaves isFill true, oliSurplus LIGHT and lastForget false.
 */
data class FuelRecord(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("car_id") var carId: Int? = null,
    @SerializedName("energy_type") var energyType: EnergyType? = null,
    @SerializedName("oli_date") var oliDate: Date? = null,
    @SerializedName("latest_mileage") var latestMileage: Int? = null,
    @SerializedName("interval_mileage") var intervalMileage: Double? = null,
    @Transient var previousMileage: Int = 0,
    @SerializedName("oli_price") var oliPrice: Double? = null,
    @SerializedName("original_price") var originalPrice: Double? = null,
    @SerializedName("fuel_charge") var fuelCharge: Double? = null,
    @SerializedName("unit_price") var unitPrice: Double? = null,
    @SerializedName("is_fill") var isFill: Boolean = true,
    @SerializedName("oli_surplus") var oliSurplus: RemainingFuelLevel? = RemainingFuelLevel.LIGHT,
    @SerializedName("residual_percentage") var residualPercentage: Int? = null,
    @SerializedName("oli_consumption") var oliConsumption: Double? = null,
    @SerializedName("oli_new_consume") var oliNewConsume: Double? = null,
    @SerializedName("oli_consume") var oliConsume: Double? = null,
    @SerializedName("last_forget") var lastForget: Boolean = false,
    var remarks: String? = null,
    @SerializedName("remark_image") var remarkImage: String? = null,
    var lng: Double? = null,
    var lat: Double? = null,
    @SerializedName("create_time") var createTime: Date? = null,
    @SerializedName("update_time") var updateTime: Date? = null
)
