package cn.belvatia.gallon.ui.nationalrank

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

/**
 * The national ranking of a car's consumption. No ranking data exists yet, so the page holds only
 * its top bar with the title and a close action.
 */
@Composable
fun NationalRankScreen(carId: Int, onClose: () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("全国排名") },
                navigationIcon = { IconButton(onClick = onClose) { Icon(Icons.Default.Close, contentDescription = "关闭") } },
            )
        },
    ) {}
}
