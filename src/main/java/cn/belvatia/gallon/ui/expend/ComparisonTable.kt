/*
 * Draws a card that compares this period's spending with the previous period and the same period a
 * year ago, for fuel money, other costs and total cost. ComparisonTable draws the header, and then
 * either an empty-state hint or three ComparisonMetricCard blocks. Each card builds one shared bar
 * scale and a percentage change from comparisonDelta, then draws a ComparisonBarLine for each
 * period that has data. The showHelp flag lives only in ComparisonTable and opens or closes the
 * explanation dialog. The isEmpty and isEmptyMetrics extensions at the end decide which branch is
 * shown.
 */
package cn.belvatia.gallon.ui.expend

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Help
import androidx.compose.material.icons.automirrored.filled.ShowChart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import cn.belvatia.gallon.data.model.ConsumeComparison
import cn.belvatia.gallon.data.model.EnergyTerms
import cn.belvatia.gallon.data.model.PeriodMetrics
import cn.belvatia.gallon.ui.components.GallonSpacing
import cn.belvatia.gallon.ui.components.gallonGoldLightest
import cn.belvatia.gallon.ui.components.gallonGreenLight
import cn.belvatia.gallon.ui.components.gallonHouseGreen

@Composable
fun ComparisonTable(comparison: ConsumeComparison?, terms: EnergyTerms, modifier: Modifier = Modifier) {
    // Remembered so the dialog stays open across recompositions. Only the help icon click sets it
    // to true, and both dismiss and the confirm button clear it.
    var showHelp by remember { mutableStateOf(false) }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(gallonHouseGreen, RoundedCornerShape(12.dp))
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(GallonSpacing.lg),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("同期对比", color = Color.White, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    Icon(
                        Icons.AutoMirrored.Filled.Help,
                        contentDescription = "同期对比说明",
                        modifier = Modifier
                            .background(Color.White.copy(alpha = 0.1f), CircleShape)
                            .clickable { showHelp = true }
                            .padding(5.dp),
                        tint = Color.White.copy(alpha = 0.86f),
                    )
                }
                // A null comparison, null label or blank label all fall back to the generic
                // "current period" caption.
                Text(
                    text = comparison?.periodLabel?.takeIf { it.isNotBlank() } ?: "当前周期",
                    color = Color.White.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Box(modifier = Modifier.background(Color.White, CircleShape).padding(10.dp)) {
                Icon(Icons.AutoMirrored.Filled.ShowChart, contentDescription = null, tint = gallonHouseGreen)
            }
        }

        // The cards are skipped only when all three current totals are zero and both comparison
        // periods are null or all-zero. So a zero current period with nonzero history still shows
        // bars.
        if (comparison == null || comparison.isEmpty) {
            Text(
                text = "再记几次后查看费用对比",
                modifier = Modifier.fillMaxWidth().background(Color.White.copy(alpha = 0.1f), RoundedCornerShape(12.dp)).padding(14.dp),
                color = Color.White.copy(alpha = 0.76f),
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            // The title takes its wording from terms.fuelMoney. A null previous or yearAgo period
            // passes null here, so that card leaves out that period's bar.
            ComparisonMetricCard(
                title = "${terms.fuelMoney}支出",
                current = comparison.current.totalOilmoney,
                previous = comparison.previous?.totalOilmoney,
                yearAgo = comparison.yearAgo?.totalOilmoney,
            )
            ComparisonMetricCard(
                title = "其他费用",
                current = comparison.current.totalOthermoney,
                previous = comparison.previous?.totalOthermoney,
                yearAgo = comparison.yearAgo?.totalOthermoney,
            )
            ComparisonMetricCard(
                title = "总费用",
                current = comparison.current.totalCost,
                previous = comparison.previous?.totalCost,
                yearAgo = comparison.yearAgo?.totalCost,
            )
        }
    }

    // The dialog sits outside the Column, so it overlays the screen instead of taking up space in
    // the layout.
    if (showHelp) {
        AlertDialog(
            onDismissRequest = { showHelp = false },
            confirmButton = { TextButton(onClick = { showHelp = false }) { Text("我知道了") } },
            title = { Text("同期对比说明") },
            text = {
                Text(
                    "这里用同一组柱状图对齐本期、上期和去年同期，更适合看费用变化趋势。详细里程和能耗请看序列对比。",
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
        )
    }
}

@Composable
private fun ComparisonMetricCard(title: String, current: Double, previous: Double?, yearAgo: Double?) {
    // The badge compares only with the previous period. The year-ago amount is used for the bar
    // scale but never for the percentage.
    val delta = comparisonDelta(current, previous)
    // All bars share one scale, never smaller than 1 so empty amounts don't divide by zero
    val maxValue = max(max(current, previous ?: 0.0), max(yearAgo ?: 0.0, 1.0))
    // Worked example: current 80, previous 120, yearAgo null gives maxValue = max(120, max(0, 1))
    // = 120. The current bar then fills 80/120 ≈ 0.67 of the track and the previous bar fills it
    // fully.
    Column(
        modifier = Modifier.fillMaxWidth().background(Color.White.copy(alpha = 0.1f), RoundedCornerShape(12.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelLarge,
            )
            Text(
                text = delta.text,
                modifier = Modifier
                    .background(Color.White.copy(alpha = 0.14f), RoundedCornerShape(999.dp))
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = delta.color,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        ComparisonBarLine(label = "本期", amount = current, maxValue = maxValue, tint = Color.White, textColor = Color.White, emphasized = true)
        // Periods with no data get no row at all, rather than an empty bar, so a card shows one to
        // three bar lines.
        if (previous != null) {
            ComparisonBarLine(label = "上期", amount = previous, maxValue = maxValue, tint = gallonGoldLightest, textColor = Color.White.copy(alpha = 0.82f))
        }
        if (yearAgo != null) {
            ComparisonBarLine(label = "去年", amount = yearAgo, maxValue = maxValue, tint = Color.White.copy(alpha = 0.35f), textColor = Color.White.copy(alpha = 0.7f))
        }
    }
}

/**
 * Lays out one bar row: a fixed 30 dp label, a track that takes the remaining width, and a fixed
 * 92 dp amount column. Because the fixed widths stay the same, the tracks of all rows line up and
 * can be compared.
 */
@Composable
private fun ComparisonBarLine(
    label: String,
    amount: Double,
    maxValue: Double,
    tint: Color,
    textColor: Color,
    emphasized: Boolean = false,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val fontWeight = if (emphasized) FontWeight.SemiBold else FontWeight.Medium
        Text(label, modifier = Modifier.width(30.dp), color = textColor, fontWeight = fontWeight, style = MaterialTheme.typography.labelSmall)
        Box(
            modifier = Modifier.weight(1f).height(8.dp).background(Color.White.copy(alpha = 0.12f), RoundedCornerShape(999.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            // The ratio is clamped to the range 0 to 1. Zero or negative amounts give an empty bar
            // instead of a negative width. Example: 80 / 120 gives 0.667 of the track width.
            val ratio = if (maxValue > 0.0 && amount > 0.0) min(1.0, amount / maxValue).toFloat() else 0f
            Box(modifier = Modifier.fillMaxWidth(ratio).height(8.dp).background(tint, RoundedCornerShape(999.dp)))
        }
        // Large amounts are cut off with an ellipsis inside the fixed 92 dp column instead of
        // pushing the bar narrower.
        Text(
            "¥${formatMoney(amount)}",
            modifier = Modifier.width(92.dp),
            color = textColor,
            fontWeight = fontWeight,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Returns the badge text and its color. A missing or non-positive previous amount gives the
 * neutral "no comparison" badge, which also keeps the division below from using zero or a negative
 * base.
 */
@Composable
private fun comparisonDelta(current: Double, previous: Double?): DeltaText {
    if (previous == null || previous <= 0.0) {
        return DeltaText("暂无对比", Color.White.copy(alpha = 0.72f))
    }
    // The change relative to the previous amount. Example: current 90, previous 100 gives -0.1,
    // which shows as "省 10.0%" in green. Current 130 gives 0.3, shown as "多 30.0%" in gold.
    val delta = (current - previous) / previous
    return when {
        // Changes smaller than 0.5% in either direction count as flat. Example: 100.4 against 100
        // gives 0.004, so the badge shows "基本持平" and not "多 0.4%".
        abs(delta) < 0.005 -> DeltaText("基本持平", Color.White.copy(alpha = 0.72f))
        delta < 0 -> DeltaText("省 %.1f%%".format(abs(delta) * 100), gallonGreenLight)
        else -> DeltaText("多 %.1f%%".format(delta * 100), gallonGoldLightest)
    }
}

/**
 * Checks all three money totals, not just totalCost, so a period with only fuel or only other
 * costs still counts as having data.
 */
private val ConsumeComparison.isEmpty: Boolean
    get() = current.totalCost == 0.0 && current.totalOilmoney == 0.0 && current.totalOthermoney == 0.0 &&
        previous.isEmptyMetrics && yearAgo.isEmptyMetrics

/**
 * Declared on a nullable receiver so that absent previous or year-ago periods count as empty
 * without a null check at the call site.
 */
private val PeriodMetrics?.isEmptyMetrics: Boolean
    get() = this == null || (totalCost == 0.0 && totalOilmoney == 0.0 && totalOthermoney == 0.0)
