package cn.belvatia.gallon.ui.about

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * File-private, so only code in this file can build these icon-title-body entries.
 */
private data class Feature(
    val icon: ImageVector,
    val title: String,
    val body: String,
)
