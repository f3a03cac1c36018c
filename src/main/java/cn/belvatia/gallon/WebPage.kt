/*
 * Navigation key that carries a page title and URL.
 */
package cn.belvatia.gallon

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data class WebPage(val title: String,
    val url: String) : NavKey
