/*
 * Navigation key with no arguments, for the welcome destination.
 */
package cn.belvatia.gallon

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object Welcome : NavKey
