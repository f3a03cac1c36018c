/*
 * Serializable, argument-free NavKey singleton that names the AboutApp destination.
 */
package cn.belvatia.gallon

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object AboutApp : NavKey
