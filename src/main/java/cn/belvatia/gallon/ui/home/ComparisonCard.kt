/*
 * Shows a card comparing the current period's fueling metrics with the previous period, or a
 * placeholder card when no period has any data. ComparisonCard first tests isEmpty, then builds
 * five rows with toRows. toRows formats each value and picks an arrow direction through
 * directionLowerBetter. ComparisonRow lays each row out in three equal-weight columns, with
 * DirectionArrow beside the current value. The year-ago metrics only feed the emptiness test and
 * never appear in a row.
 */
package cn.belvatia.gallon.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlin.math.abs

import cn.belvatia.gallon.data.model.ConsumeComparison
import cn.belvatia.gallon.data.model.EnergyTerms
import cn.belvatia.gallon.data.model.PeriodMetrics
import cn.belvatia.gallon.ui.components.GallonCard
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.components.gallonHairlineSoft
import cn.belvatia.gallon.ui.components.gallonInk

/**
 * 环比对比卡——3 列：项目 · 本期 · 上一周期；5 行：次数 / 均耗 / 里程 / 燃油支出 / 总费用。
 *
 * 无数据时渲染占位卡片；缺少上一周期数据的格子显示 `——`。
 */
@Composable
fun ComparisonCard(
    comparison: ConsumeComparison?,
    terms: EnergyTerms,
    modifier: Modifier = Modifier,
) {
    // A missing previous or year-ago period counts as zero, so a current period with all-zero
    // totals and no history also gets the placeholder.
    if (comparison == null || comparison.isEmpty) {
        ComparisonPlaceholder(modifier)
        return
    }
    // The rows take their wording and consumption unit from terms.
    val rows = comparison.toRows(terms)
    GallonCard(modifier = modifier.fillMaxWidth()) {
        Column {
            // 表头：首列留空，与下方各行列宽一致
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // An empty weight-1 slot matches the label column of ComparisonRow, so the
                // header's two titles sit over the value columns.
                Spacer(Modifier.weight(1f))
                Text(
                    text = comparison.periodLabel.ifBlank { "本期" },
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelLarge,
                    color = gallonInk,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = "上一周期",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelMedium,
                    color = gallonBody,
                    textAlign = TextAlign.End,
                )
            }
            // The header is separated from the first row here. Inside the loop, dividers go only
            // between rows: five rows get four dividers, with none after the last.
            HorizontalDivider(color = gallonHairlineSoft)
            rows.forEachIndexed { idx, row ->
                ComparisonRow(row)
                if (idx != rows.lastIndex) {
                    HorizontalDivider(color = gallonHairlineSoft)
                }
            }
        }
    }
}

@Composable
private fun ComparisonRow(item: ComparisonRowItem) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = item.label,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
            color = gallonBody,
        )
        // 本期数值 + 方向箭头（bold 行加粗）
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The arrow is placed before the number. NEUTRAL emits nothing, so spacedBy adds no
            // gap and only the centred text remains.
            DirectionArrow(item.direction)
            Text(
                text = item.current,
                color = gallonInk,
                style = if (item.bold) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodyMedium,
                fontWeight = if (item.bold) FontWeight.SemiBold else null,
            )
        }
        Text(
            text = item.previous,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
            color = gallonBody,
            textAlign = TextAlign.End,
        )
    }
}

@Composable
private fun DirectionArrow(direction: CompDirection) {
    when (direction) {
        // CompDirection.BETTER 表示"好转"（环比下降即费用减少 → 好转），不是字面"更好的数字"。
        CompDirection.BETTER -> Text("↓", color = DirectionGood, style = MaterialTheme.typography.labelMedium)
        CompDirection.WORSE -> Text("↑", color = DirectionBad, style = MaterialTheme.typography.labelMedium)
        CompDirection.NEUTRAL -> Unit  // 中性方向：仅显示数字，不画箭头
    }
}

/** What the comparison card shows before any period has data. */
private val comparisonPlaceholderContent: @Composable ColumnScope.() -> Unit = {
    Text(
        text = "暂无对比数据，记录更多后可与上期、去年同期对比",
        modifier = Modifier.padding(16.dp),
        style = MaterialTheme.typography.bodyMedium,
        color = gallonBody,
    )
}

@Composable
private fun ComparisonPlaceholder(modifier: Modifier = Modifier) {
    // The placeholder uses the same full-width GallonCard as the data card, so swapping between
    // them keeps the width.
    GallonCard(modifier = modifier.fillMaxWidth(), content = comparisonPlaceholderContent)
}

/**
 * Example: current has refuelCount 3, while previous and yearAgo are null. Then c is false, so the
 * result is false and real rows are drawn.
 */
private val ConsumeComparison.isEmpty: Boolean
    get() {
        val c = current.isZeroish()
        val p = previous?.isZeroish() ?: true
        val y = yearAgo?.isZeroish() ?: true
        return c && p && y
    }

/**
 * Only the four totals are checked, with exact equality. avgConsume is not consulted.
 */
private fun PeriodMetrics.isZeroish(): Boolean =
    totalKm == 0.0 && totalCost == 0.0 && totalOilmoney == 0.0 && refuelCount == 0

private fun ConsumeComparison.toRows(terms: EnergyTerms): List<ComparisonRowItem> {
    val unit = terms.consumeUnit
    // orDash is used only by the count row. The other rows repeat the same null-to-dash check
    // inline.
    fun orDash(metrics: PeriodMetrics?, transform: PeriodMetrics.() -> String): String =
        if (metrics == null) "——" else metrics.transform()

    val curr = current
    val prev = previous
    // The row order is fixed as count, average consumption, mileage, fuel spend, total cost. Only
    // the total row is bold. Count and mileage always stay NEUTRAL, while the other three rows
    // treat a lower value as better. The "%,.0f" pattern groups thousands and rounds, so 12345.6
    // becomes "12,346 km". The average row shows a dash whenever avgConsume is null, even in the
    // current column.
    return listOf(
        ComparisonRowItem(
            label = "${terms.fueling}次数",
            current = "${curr.refuelCount} 次",
            previous = orDash(prev) { "$refuelCount 次" },
            direction = CompDirection.NEUTRAL,
            bold = false,
        ),
        ComparisonRowItem(
            label = "平均${terms.consumption}",
            current = curr.avgConsume?.let { v -> "%.2f $unit".format(v) } ?: "——",
            previous = prev?.avgConsume?.let { v -> "%.2f $unit".format(v) } ?: "——",
            direction = directionLowerBetter(curr.avgConsume, prev?.avgConsume),
            bold = false,
        ),
        ComparisonRowItem(
            label = "行驶里程",
            current = "%,.0f km".format(curr.totalKm),
            previous = prev?.let { "%,.0f km".format(it.totalKm) } ?: "——",
            direction = CompDirection.NEUTRAL,
            bold = false,
        ),
        ComparisonRowItem(
            label = "${terms.fuelMoney}支出",
            current = "¥%.2f".format(curr.totalOilmoney),
            previous = prev?.let { "¥%.2f".format(it.totalOilmoney) } ?: "——",
            direction = directionLowerBetter(curr.totalOilmoney, prev?.totalOilmoney),
            bold = false,
        ),
        ComparisonRowItem(
            label = "总费用",
            current = "¥%.2f".format(curr.totalCost),
            previous = prev?.let { "¥%.2f".format(it.totalCost) } ?: "——",
            direction = directionLowerBetter(curr.totalCost, prev?.totalCost),
            bold = true,
        ),
    )
}

/** 数值越低越好：下降为 BETTER，上升为 WORSE；变化不足 2% 或无可比数据为 NEUTRAL。 */
private fun directionLowerBetter(curr: Double?, prev: Double?): CompDirection {
    // Null values come from a missing previous period or a missing average. A non-positive prev
    // would make the 2% threshold meaningless, so no arrow is chosen.
    if (curr == null || prev == null || prev <= 0.0) return CompDirection.NEUTRAL
    val delta = curr - prev
    // The threshold is relative to prev. With prev 100, curr 98.5 gives a delta of -1.5, which is
    // under 2, so the result is NEUTRAL. With curr 97 the delta is -3, which gives BETTER.
    if (abs(delta) < prev * 0.02) return CompDirection.NEUTRAL
    return if (delta < 0) CompDirection.BETTER else CompDirection.WORSE
}
