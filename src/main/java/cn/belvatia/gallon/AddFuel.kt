/*
 * Serializable NavKey that carries a carId, with previousMileage defaulting to 0 and energyType
 * defaulting to null.
 */
package cn.belvatia.gallon

import androidx.navigation3.runtime.NavKey
import cn.belvatia.gallon.data.model.EnergyType
import kotlinx.serialization.Serializable

@Serializable
data class AddFuel(val carId: Int, val previousMileage: Int = 0, val energyType: EnergyType? = null) : NavKey
