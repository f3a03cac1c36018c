package cn.belvatia.gallon

import androidx.navigation3.runtime.NavKey
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.model.RemainingFuelLevel
import kotlinx.serialization.Serializable

/** Navigation key for the fuel record editing screen. */
@Serializable
data class EditFuel(
    val carId: Int,
    val previousMileage: Int = 0,
    val recordId: Int,
    val energyType: EnergyType? = null,
    val dateMillis: Long? = null,
    val latestMileage: Int? = null,
    val oliPrice: Double? = null,
    val originalPrice: Double? = null,
    val fuelCharge: Double? = null,
    val unitPrice: Double? = null,
    val isFill: Boolean = true,
    val surplusCode: String = RemainingFuelLevel.LIGHT.code,
    val residualPercentage: Int? = null,
    val lastForget: Boolean = false,
    val remarks: String? = null,
    val remarkImage: String? = null,
    val lng: Double? = null,
    val lat: Double? = null,
) : NavKey
