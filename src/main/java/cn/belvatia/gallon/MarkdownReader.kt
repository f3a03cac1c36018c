/*
 * Serializable navigation key carrying a screen title and an asset path.
 */
package cn.belvatia.gallon

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data class MarkdownReader(
    val title: String,
    val assetPath: String,
) : NavKey
