/*
 * Serializable NavKey holding a carId; data-class equality treats keys with equal ids as equal.
 */
package cn.belvatia.gallon

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data class ExpenseRecords(val carId: Int) : NavKey
