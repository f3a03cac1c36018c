/*
 * Serializable NavKey holding only carId, so each distinct carId gives a distinct key.
 */
package cn.belvatia.gallon

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data class CarDetailRoute(val carId: Int) : NavKey
