/*
 * Navigation key with no arguments; as a data object it has one instance.
 */
package cn.belvatia.gallon

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object SupportFaq : NavKey
