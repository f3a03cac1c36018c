/*
 * A serializable navigation key that carries a car id and an optional energy type, which is null
 * by default.
 */
package cn.belvatia.gallon

import androidx.navigation3.runtime.NavKey

import cn.belvatia.gallon.data.model.EnergyType

import kotlinx.serialization.Serializable

@Serializable
data class FuelRecords(val carId: Int, val energyType: EnergyType? = null) : NavKey
