package cn.belvatia.gallon.ui.about

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The icon-title-body entries of AboutAppScreen's features card.
 */
internal data class Feature(
    val icon: ImageVector,
    val title: String,
    val body: String,
)
