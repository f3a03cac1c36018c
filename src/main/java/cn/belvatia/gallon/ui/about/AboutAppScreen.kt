/*
 * Builds a static about screen in Compose: a Scaffold with a back-only top bar hosts a LazyColumn
 * of five fixed sections, which are a hero with the app icon and name, an introduction, a card
 * listing the FEATURES entries, descriptive copy, and a developer card. The only input is the
 * onBack callback, which runs when the back arrow is tapped. The shared IconSlot helper gives the
 * back arrow and every feature row the same 24dp slot with a 16dp icon. Headings use onSurface and
 * secondary lines use gallonBody.
 */
package cn.belvatia.gallon.ui.about

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.LocalGasStation
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cn.belvatia.gallon.R
import cn.belvatia.gallon.ui.components.GallonCard
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.components.gallonHairline

/**
 * Each entry becomes one row of FeaturesCard, in list order. FeaturesCard destructures each entry
 * as icon, title, description, so Feature's component order must stay in that sequence.
 */
private val FEATURES = listOf(
    Feature(Icons.Default.LocalGasStation, "油耗", "记录每次加油，生成平均油耗、里程曲线和全国排名。"),
    Feature(Icons.Default.CreditCard, "花费", "清晰记录每一笔车辆花费，方便理财记账。"),
    Feature(Icons.Default.DirectionsCar, "我的", "管理多辆爱车，按车切换查看各自的油耗与花费。"),
)

@Composable
internal fun AboutAppScreen(onBack: () -> Unit = {}) {
    // remember keeps the same SnackbarHostState across recompositions, so the host below is not
    // reset on every redraw.
    val snackbarHostState = remember { SnackbarHostState() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        IconSlot(Icons.AutoMirrored.Rounded.ArrowBack)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    navigationIconContentColor = MaterialTheme.colorScheme.onBackground,
                    titleContentColor = MaterialTheme.colorScheme.onBackground,
                ),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { paddings ->
        LazyColumn(
            contentPadding = PaddingValues(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier
                .padding(paddings)
                .fillMaxSize()
                .imePadding(),
        ) {
            // Each section is its own item, so the order of these five calls is the on-screen
            // order, with 16dp between neighbours.
            item { Hero() }
            item { Tagline() }
            item { FeaturesCard() }
            item { AboutCopy() }
            item { DeveloperCard() }
        }
    }
}

@Composable
private fun Hero() {
    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // clip and border use the same 14dp RoundedCornerShape, so the hairline follows the
        // clipped corners. Crop fills the 64dp square without letterboxing. A null
        // contentDescription leaves the image out of accessibility announcements.
        Image(
            painter = painterResource(R.drawable.ic_app_icon),
            contentDescription = null,
            modifier = Modifier
                .size(64.dp)
                .clip(RoundedCornerShape(14.dp))
                .border(1.dp, gallonHairline, RoundedCornerShape(14.dp)),
            contentScale = ContentScale.Crop,
        )
        // Name and subtitle stack 4dp apart, centred vertically against the 64dp icon by the Row's
        // CenterVertically.
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "加仑油耗",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Text(
                text = "油耗 · 花费 · 爱车记录",
                style = MaterialTheme.typography.bodySmall,
                color = gallonBody,
            )
        }
    }
}

@Composable
private fun Tagline() {
    // Three lines of falling emphasis: a small label, a titleMedium lead sentence, then bodyMedium
    // detail in gallonBody.
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "简介",
            style = MaterialTheme.typography.labelSmall,
            color = gallonBody,
        )
        Text(
            text = "一款专注于油耗、花费与车辆记录的用车工具。",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Text(
            text = "云端自动同步，数据长期保留；换了手机，也不用担心。",
            style = MaterialTheme.typography.bodyMedium,
            color = gallonBody,
        )
    }
}

@Composable
private fun FeaturesCard() {
    GallonCard(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // Rows are 16dp apart. The Row sets no vertical alignment, so the icon slot and text
            // column both start at the top.
            FEATURES.forEach { (icon, title, description) ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    IconSlot(icon)
                    // The title and its description are kept 2dp apart so each pair reads as one
                    // unit.
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(
                            text = title,
                            style = MaterialTheme.typography.titleSmall,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                        Text(
                            text = description,
                            style = MaterialTheme.typography.bodySmall,
                            color = gallonBody,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun AboutCopy() {
    // The two paragraphs share style and colour and differ only in text, 8dp apart.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "操作简单、记录清晰、计算稳定，是日常用车的实用助手。让更多车主了解自己的车辆使用习惯，培养更好的驾车习惯和费用管理。",
            style = MaterialTheme.typography.bodyMedium,
            color = gallonBody,
        )
        Text(
            text = "帮你计算实际油耗、绘制油耗变化曲线、查看全国排名，让你更了解自己的养车情况。",
            style = MaterialTheme.typography.bodyMedium,
            color = gallonBody,
        )
    }
}

@Composable
private fun DeveloperCard() {
    GallonCard(
        modifier = Modifier.fillMaxWidth(),
    ) {
    }
}

@Composable
private fun IconSlot(
    vector: ImageVector,
    tint: Color = gallonBody,
) {
    // The 16dp icon is pinned to the top centre of a 24dp box, leaving 4dp on each side and 8dp
    // below. In a top-aligned feature row this lines the icon up with the title line rather than
    // the middle of the two text lines. In the top bar the IconButton centres the whole box.
    Box(Modifier.size(24.dp, 24.dp), contentAlignment = Alignment.TopCenter) {
        Icon(
            imageVector = vector,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = tint,
        )
    }
}
