/*
 * Holds one user's car record as mapped from JSON through Gson, where each SerializedName ties a
 * Kotlin property to its snake_case key and the defaults fill fields the payload omits. Extension
 * properties below derive values from the record: terms wraps the energy type, effectiveFuelType
 * settles a fuel type even when fuel_type is absent, and profileEnergyTagText turns that result
 * into a short label.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * 车辆项模型
 */
data class CarItem(
    @SerializedName("id")
    val id: Int = 0,
    
    @SerializedName("oli_user_id")
    val userId: Int = 0,
    
    val telephone: String? = null,
    
    @SerializedName("car_type")
    val carType: CarType = CarType.FUEL_CAR,
    
    @SerializedName("car_model")
    val carModelId: Int? = null,
    
    @SerializedName("car_model_name")
    val carModelName: String? = null,
    
    @SerializedName("car_show_name")
    val carShowName: String? = null,
    
    @SerializedName("buying_price")
    val buyingPrice: Double? = null,
    
    @SerializedName("buying_time")
    val buyingTime: Date? = null,
    
    @SerializedName("province_id")
    val provinceId: Int? = null,
    
    @SerializedName("province_name")
    val provinceName: String? = null,
    
    @SerializedName("city_id")
    val cityId: Int? = null,
    
    @SerializedName("city_name")
    val cityName: String? = null,
    
    @SerializedName("imgurl")
    val imageUrl: String? = null,
    
    @SerializedName("status")
    val status: Int = 0,
    
    @SerializedName("create_time")
    val createTime: Date? = null,
    
    @SerializedName("update_time")
    val updateTime: Date? = null,
    
    @SerializedName("app_key")
    val appKey: String? = null,
    
    @SerializedName("oli_new_consume")
    val newConsume: Double? = null,
    
    @SerializedName("car_fule_tank")
    val fuelTank: Double? = null,
    
    @SerializedName("oli_consume")
    val oilConsume: Double? = null,
    
    @SerializedName("energy_type")
    val energyType: EnergyType? = null,

    @SerializedName("fuel_type")
    val fuelType: FuelType? = null,
    
    @SerializedName("range_km")
    val rangeKm: Int? = null,
    
    @SerializedName("factory_consume")
    val factoryConsume: Double? = null,

    @SerializedName("initial_mileage")
    val initialMileage: Int? = null
)

/**
 * 按能源类型获取术语
 */
val CarItem.terms: EnergyTerms
    get() = EnergyTerms(energyType)

/**
 * An explicit fuelType always wins; only when it is null does energyType decide, so energyType
 * ELECTRIC gives ELECTRIC while any other energyType, null included, falls back to OIL.
 */
val CarItem.effectiveFuelType: FuelType
    get() = fuelType ?: if (energyType == EnergyType.ELECTRIC) FuelType.ELECTRIC else FuelType.OIL

/**
 * The when has no else branch, so it must cover every FuelType constant; adding a constant stops
 * this from compiling until a label is added here.
 */
val CarItem.profileEnergyTagText: String
    get() = when (effectiveFuelType) {
        FuelType.OIL -> "燃油"
        FuelType.ELECTRIC -> "纯电"
        FuelType.MIXED -> "混合"
    }
