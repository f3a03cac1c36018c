/*
 * Serializable navigation key whose single argument is an integer car id.
 */
package cn.belvatia.gallon

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data class NationalRank(val carId: Int) : NavKey
