/*
 * Defines a navigation key that carries one fuel record's values; being serializable lets
 * kotlinx.serialization encode it, so a Navigation 3 back stack can hold the destination with its
 * data.
 */
package cn.belvatia.gallon

import androidx.navigation3.runtime.NavKey
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.model.RemainingFuelLevel
import kotlinx.serialization.Serializable

/**
 * Only carId and recordId are required; the rest default, nullable ones to null, so
 * FuelRecordDetail(carId = 1, recordId = 5) gives previousMileage 0, isFill true, lastForget false
 * and surplusCode RemainingFuelLevel.LIGHT.code.
 */
@Serializable
data class FuelRecordDetail(
    val carId: Int,
    val previousMileage: Int = 0,
    val recordId: Int,
    val energyType: EnergyType? = null,
    val dateMillis: Long? = null,
    val latestMileage: Int? = null,
    val intervalMileage: Double? = null,
    val oliPrice: Double? = null,
    val originalPrice: Double? = null,
    val fuelCharge: Double? = null,
    val unitPrice: Double? = null,
    val isFill: Boolean = true,
    val surplusCode: String = RemainingFuelLevel.LIGHT.code,
    val residualPercentage: Int? = null,
    val oliNewConsume: Double? = null,
    val oliConsume: Double? = null,
    val lastForget: Boolean = false,
    val remarks: String? = null,
    val remarkImage: String? = null,
    val createTimeMillis: Long? = null,
    val updateTimeMillis: Long? = null,
) : NavKey
