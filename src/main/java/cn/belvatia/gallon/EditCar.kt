/*
 * Navigation destination key that carries a car's id and type code, plus optional car details, as
 * one serializable value.
 */
package cn.belvatia.gallon

import androidx.navigation3.runtime.NavKey
import cn.belvatia.gallon.data.model.EnergyType
import kotlinx.serialization.Serializable

/**
 * Only carId and carTypeCode are required; every other field defaults to null, so a key can be
 * built from those two alone.
 */
@Serializable
data class EditCar(
    val carId: Int,
    val carTypeCode: Int,
    val buyingPrice: Double? = null,
    val buyingTimeMillis: Long? = null,
    val fuelTank: Int? = null,
    val carModelId: Int? = null,
    val carModelName: String? = null,
    val carShowName: String? = null,
    val cityId: Int? = null,
    val provinceId: Int? = null,
    val cityName: String? = null,
    val logo: String? = null,
    val isElectric: Boolean? = null,
    val energyType: EnergyType? = null,
    val fuelTypeCode: Int? = null,
    val initialMileage: Int? = null
) : NavKey
