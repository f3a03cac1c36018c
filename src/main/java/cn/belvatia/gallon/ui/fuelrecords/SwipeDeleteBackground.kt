/*
 * Draws the backdrop a record row shows while it is swiped away: a box filling the space it is
 * given, in the theme's error colour, with a delete icon held at the trailing edge.
 */
package cn.belvatia.gallon.ui.fuelrecords

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** What a record row shows behind itself while it is swiped to be deleted. */
@Composable
fun SwipeDeleteBackground() {
    // fillMaxSize takes the full size of the swipe container, so the colour covers whatever part
    // of the row is uncovered, and CenterEnd keeps the icon on the trailing side.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.error),
        contentAlignment = Alignment.CenterEnd,
    ) {
        // The onError tint is the theme's matching colour for content on the error fill; the end
        // padding keeps the icon clear of the edge.
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "删除",
            tint = MaterialTheme.colorScheme.onError,
            modifier = Modifier.padding(end = 24.dp),
        )
    }
}
