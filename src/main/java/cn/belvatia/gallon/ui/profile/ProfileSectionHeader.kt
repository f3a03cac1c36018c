/*
 * Draws a profile section title as small body text in the muted colour, shifted 4dp in from the
 * start.
 */
package cn.belvatia.gallon.ui.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.belvatia.gallon.ui.components.gallonMute

@Composable
fun ProfileSectionHeader(
    title: String,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first and the padding is added after it, so a caller's own
    // padding sits outside these 4dp.
    Text(
        text = title,
        modifier = modifier.padding(start = 4.dp),
        color = gallonMute,
        style = MaterialTheme.typography.bodySmall,
    )
}
