/*
 * Keeps a single reusable back-arrow icon lambda for the web view screen, created once with the
 * object and labelled for accessibility.
 */
package cn.belvatia.gallon.ui.web

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object ComposableSingletonsWebViewScreen {
    /**
     * Auto-mirrored, so the arrow flips in right-to-left layouts.
     */
    internal val backIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回",
            )
        }
}
