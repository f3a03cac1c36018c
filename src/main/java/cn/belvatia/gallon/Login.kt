/*
 * An argument-free serializable navigation key for the login destination.
 */
package cn.belvatia.gallon

import androidx.navigation3.runtime.NavKey

import kotlinx.serialization.Serializable

@Serializable
data object Login : NavKey
