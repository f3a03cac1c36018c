/*
 * Builds a profile section that shows three equal-width stat tiles: total distance driven, refuel
 * or charge count, and total spending. If either summary is null, a default-constructed one takes
 * its place, so the tiles still render. Each value is turned into a display string with
 * Chinese-locale number formatting and a unit or currency sign. The string is then passed to the
 * private tile composable, which draws it in a card as a single-line value above a muted label.
 */
package cn.belvatia.gallon.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.belvatia.gallon.data.model.CarsSummary
import cn.belvatia.gallon.data.model.DataSummary
import cn.belvatia.gallon.ui.components.GallonCard
import cn.belvatia.gallon.ui.components.GallonSpacing
import cn.belvatia.gallon.ui.components.gallonInk
import cn.belvatia.gallon.ui.components.gallonMute
import java.text.NumberFormat
import java.util.Locale

@Composable
fun ProfileDataOverviewSection(
    carsSummary: CarsSummary?,
    dataSummary: DataSummary?,
) {
    // The fallback instances keep the layout the same while summaries are missing, and the tiles
    // show whatever values the defaults hold.
    val data = dataSummary ?: DataSummary()
    val cars = carsSummary ?: CarsSummary()
    Column(
        verticalArrangement = Arrangement.spacedBy(GallonSpacing.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        ProfileSectionHeader(title = "数据概览")
        Row(
            horizontalArrangement = Arrangement.spacedBy(GallonSpacing.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // Every tile gets weight 1f, so the three split the row width equally whatever the
            // length of their text.
            StatTile(
                value = "${formatGrouped(cars.totalKmDriven)} km",
                label = "累计行驶",
                modifier = Modifier.weight(1f),
            )
            StatTile(
                value = "${data.totalRefuelCount} 次",
                label = "加油/充电",
                modifier = Modifier.weight(1f),
            )
            StatTile(
                value = "¥${formatMoney(data.totalCostAll)}",
                label = "累计花费",
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Composable
private fun StatTile(
    value: String,
    label: String,
    valueStyle: TextStyle = MaterialTheme.typography.labelLarge,
    modifier: Modifier = Modifier,
) {
    GallonCard(
        modifier = modifier,
        content = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(GallonSpacing.md),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // With a single line, no soft wrap and an ellipsis, a long value such as a large
                // cost is cut short instead of making the tile taller than its neighbours.
                Text(
                    text = value,
                    style = valueStyle,
                    color = gallonInk,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                )
                Text(
                    text = label,
                    style = MaterialTheme.typography.bodySmall,
                    color = gallonMute,
                )
            }
        },
    )
}

/**
 * Groups digits with the locale's separator, e.g. 1234567 becomes "1,234,567".
 */
private fun formatGrouped(n: Long): String =
    NumberFormat.getIntegerInstance(Locale.CHINA).format(n)

/**
 * Setting both the minimum and maximum fraction digits to 2 always gives two decimals: 1234.5
 * becomes "1,234.50" and 3.456 is rounded to "3.46".
 */
private fun formatMoney(n: Double): String {
    val f = NumberFormat.getNumberInstance(Locale.CHINA).apply {
        minimumFractionDigits = 2
        maximumFractionDigits = 2
    }
    return f.format(n)
}
