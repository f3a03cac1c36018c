/*
 * Renders the home-screen trend card: a count of dated fuel records with a chip showing the
 * first-to-last consumption direction, then either a placeholder caption or a two-series line
 * chart. FuelTrendCard sorts records and prices by timestamp, gets the direction from
 * trendDirection, and passes the sorted lists to TrendChart only when at least two dated records
 * exist. TrendChart places each record at its index on X, matches prices to records by identical
 * timestamp, fixes a padded Y range and feeds both series into a Vico model producer. The public
 * date helpers format axis ticks and tooltip labels by granularity, using ISO week fields and the
 * system time zone.
 */
package cn.belvatia.gallon.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import cn.belvatia.gallon.data.model.EnergyTerms
import cn.belvatia.gallon.data.model.OilDataGranularity
import cn.belvatia.gallon.data.model.OilRecord
import cn.belvatia.gallon.data.model.PriceRecord
import cn.belvatia.gallon.ui.components.GallonCard
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.components.gallonGold
import cn.belvatia.gallon.ui.components.gallonMute

import com.patrykandpatrick.vico.compose.cartesian.CartesianChartHost
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianChartModelProducer
import com.patrykandpatrick.vico.compose.cartesian.rememberCartesianChart
import com.patrykandpatrick.vico.compose.cartesian.axis.HorizontalAxis
import com.patrykandpatrick.vico.compose.cartesian.axis.VerticalAxis
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianLayerRangeProvider
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianValueFormatter
import com.patrykandpatrick.vico.compose.cartesian.data.lineSeries
import com.patrykandpatrick.vico.compose.cartesian.layer.rememberLineCartesianLayer
import com.patrykandpatrick.vico.compose.common.ProvideVicoTheme
import com.patrykandpatrick.vico.compose.m3.common.rememberM3VicoTheme

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.WeekFields
import java.util.Date
import java.util.Locale

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Lower consumption counts as good, so a falling trend is drawn in this green.
 */
val DirectionGood = Color(0xFF18A058) // 下降 = 好
val DirectionBad = Color(0xFFD03050) // 上升 = 坏

/**
 * Formatters are created once with the default locale at load time and reused for every tick.
 */
private val AXIS_FORMAT_DAY = SimpleDateFormat("MM-dd", Locale.getDefault())
private val AXIS_FORMAT_YEAR = SimpleDateFormat("yyyy", Locale.getDefault())

/**
 * 首页趋势卡：记录次数 + 趋势标签 chip，以及能耗/单价趋势图（X 轴刻度按 [granularity] 格式化）。
 * [embedded] 为 true 时不包卡片、上下留白更少。
 */
@Composable
fun FuelTrendCard(
    records: List<OilRecord>,
    priceRecords: List<PriceRecord>,
    terms: EnergyTerms,
    granularity: OilDataGranularity?,
    embedded: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Records without a date are dropped, so the count shown and the chart both cover dated
    // records only; sorting is recomputed only when the records list changes.
    val sorted = remember(records) { records.filter { it.date != null }.sortedBy { it.date!!.time } }
    val sortedPrices = remember(priceRecords) { priceRecords.filter { it.date != null }.sortedBy { it.date!!.time } }
    // Null when fewer than two dated records exist, which hides the chip below.
    val direction = remember(sorted) { trendDirection(sorted) }

    // Built as a lambda so the same content can be placed either bare or inside GallonCard.
    val body: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(start = 0.dp, top = if (embedded) 0.dp else 20.dp, end = 0.dp, bottom = if (embedded) 8.dp else 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "${terms.fuelingRecords} · ${sorted.size} 次",
                    modifier = Modifier.weight(1f),
                    color = gallonBody,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // No chip is drawn when trendDirection returns null.
                direction?.let { TrendChip(it) }
            }
            // A line needs two points, and TrendChart's min/max calls need a non-empty list, so
            // one or zero records show the caption instead.
            if (sorted.size < 2) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(152.dp)
                        .padding(horizontal = 16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = terms.noTrendCaption, color = gallonMute, style = MaterialTheme.typography.bodyMedium)
                }
            } else {
                // Both branches keep a height of 152dp, so the card does not change size when the
                // second record arrives.
                TrendChart(
                    records = sorted,
                    priceRecords = sortedPrices,
                    granularity = granularity,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(152.dp)
                        .padding(start = 8.dp, top = 10.dp, end = 20.dp, bottom = 0.dp),
                )
            }
        }
    }

    if (embedded) {
        Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) { body() }
    } else {
        GallonCard(modifier = modifier.fillMaxWidth()) { body() }
    }
}

/** chip 样式趋势标签：下降=好=绿 / 上升=坏 / 其余=常规。 */
@Composable
private fun TrendChip(direction: TrendDirection) {
    // Direction maps to a label and a color; the same color is reused at 12% alpha for the pill
    // background.
    val (label, color) = when (direction) {
        TrendDirection.IMPROVING -> "趋好 ↓" to DirectionGood
        TrendDirection.WORSENING -> "偏高 ↑" to DirectionBad
        TrendDirection.STABLE -> "平稳 →" to gallonBody
    }
    Text(
        text = label,
        modifier = Modifier
            .background(color.copy(alpha = 0.12f), RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 2.dp),
        color = color,
        style = MaterialTheme.typography.labelMedium,
    )
}

/**
 * Draws consumption against record index, plus a second price series, inside a fixed Y range; it
 * expects a non-empty, date-sorted records list.
 */
@Composable
private fun TrendChart(
    records: List<OilRecord>,
    priceRecords: List<PriceRecord>,
    granularity: OilDataGranularity?,
    modifier: Modifier = Modifier,
) {
    // X 位置 = 记录下标（0..n-1），底部刻度由 CartesianValueFormatter 映射回该记录的日期。
    val axisTotalDays = axisTotalDays(records.map { it.date })
    val priceMap = remember(priceRecords) {
        // Prices are keyed by exact millisecond timestamp; if two prices share a timestamp, toMap
        // keeps the later one.
        priceRecords.mapNotNull { p -> p.date?.let { it.time to p.unitPrice } }.toMap()
    }
    // 单价按日期时间戳对应到记录下标；没有同一时刻单价的记录不画价格点
    val pricePoints = remember(records, priceMap) {
        // A price point gets the index of the record with the same timestamp, so it lines up with
        // that record on the X axis.
        records.mapIndexedNotNull { i, r -> r.date?.let { d -> priceMap[d.time]?.let { i.toDouble() to it } } }
    }
    // 纵轴范围覆盖能耗与单价，上下留白
    val yValues = records.map { it.consume } + pricePoints.map { it.second }
    // Safe only because the caller guarantees records is non-empty; prices alone never reach this
    // with an empty list.
    val minValue = yValues.min()
    val maxValue = yValues.max()
    // Equal min and max would give a zero-height range. Example: every value at 6.0 gives offset
    // max(1, 0.9) = 1, so the range is 5.0..7.0.
    val (minY, maxY) = if (minValue == maxValue) {
        val offset = max(1.0, minValue * 0.15)
        max(0.0, minValue - offset) to maxValue + offset
    } else {
        // Padding is 28% of the spread, but at least 0.6. Example: values 6..10 give offset 1.12
        // and range 4.88..11.12; values 6..8 give offset 0.6 and range 5.4..8.6; the lower bound
        // never drops below zero.
        val offset = max(0.6, (maxValue - minValue) * 0.28)
        max(0.0, minValue - offset) to maxValue + offset
    }
    // The producer is kept across recompositions; new data reaches it only through the transaction
    // below.
    val producer = remember { CartesianChartModelProducer() }
    // Re-runs whenever the records or matched price points change, replacing both series in one
    // transaction.
    LaunchedEffect(records, pricePoints) {
        producer.runTransaction {
            lineSeries {
                series(x = records.indices.map { it.toDouble() }, y = records.map { it.consume })
                if (pricePoints.isNotEmpty()) {
                    // The price series is added only when at least one price matched, so the chart
                    // may hold a single series.
                    series(x = pricePoints.map { it.first }, y = pricePoints.map { it.second })
                }
            }
        }
    }
    // Tick values are record indices; a value such as 2.6 rounds to 3 and is clamped to
    // 0..lastIndex before the record's date is looked up.
    val bottomAxisFormatter = remember(granularity, records, axisTotalDays) {
        CartesianValueFormatter { _, value, _ ->
            val idx = value.roundToInt().coerceIn(0, records.lastIndex)
            records.getOrNull(idx)?.date?.let { formatAxisDate(it, granularity, axisTotalDays) } ?: value.roundToInt().toString()
        }
    }
    // Y 轴：保留一位小数
    val unitAxisFormatter = remember {
        CartesianValueFormatter { _, value, _ -> "%.1f".format(value) }
    }
    // Layer colors are listed in series order, so the consumption line uses the primary color and
    // the price line uses gold.
    ProvideVicoTheme(
        rememberM3VicoTheme(
            lineCartesianLayerColors = listOf(MaterialTheme.colorScheme.primary, gallonGold),
            lineColor = gallonMute.copy(alpha = 0.28f),
            textColor = gallonBody,
        )
    ) {
        // The fixed range provider stops Vico from fitting the axis to the data, which keeps the
        // padding computed above.
        CartesianChartHost(
            chart = rememberCartesianChart(
                rememberLineCartesianLayer(rangeProvider = CartesianLayerRangeProvider.fixed(minY = minY, maxY = maxY)),
                startAxis = VerticalAxis.rememberStart(valueFormatter = unitAxisFormatter),
                bottomAxis = HorizontalAxis.rememberBottom(valueFormatter = bottomAxisFormatter),
            ),
            modelProducer = producer,
            modifier = modifier,
        )
    }
}

/** 趋势走向 = 末条与首条能耗之差；差值绝对值 ≤ 0.05 视为平稳。 */
private fun trendDirection(sorted: List<OilRecord>): TrendDirection? {
    val first = sorted.firstOrNull() ?: return null
    val last = sorted.lastOrNull() ?: return null
    // The earlier checks only exclude an empty list; this one excludes a single record, which has
    // no trend.
    if (sorted.size < 2) return null
    val eps = 0.05
    // Compares only the endpoints and ignores records in between. Example: 7.2 then 7.0 gives −0.2
    // < −0.05, which is IMPROVING; a change of exactly 0.05 stays STABLE.
    val diff = last.consume - first.consume
    return when {
        diff < -eps -> TrendDirection.IMPROVING
        diff > eps -> TrendDirection.WORSENING
        else -> TrendDirection.STABLE
    }
}

/** X 轴刻度按粒度格式化；WEEK/MONTH 在跨度 [totalDays] 超过 365 天时附两位年份，其余粒度及 null 显示 MM-dd。 */
fun formatAxisDate(date: Date, granularity: OilDataGranularity?, totalDays: Double = 0.0): String = when (granularity) {
    // Uses the ISO week-based year, not the calendar year, because early January dates can belong
    // to the previous year's last week.
    OilDataGranularity.WEEK -> if (totalDays > 365) "${isoWeekYear(date) % 100}年${isoWeek(date)}周" else "${isoWeek(date)}周"
    // A span over 365 days, for example 400.0, adds the two-digit year so the same month in
    // different years can be told apart.
    OilDataGranularity.MONTH -> if (totalDays > 365) "${toLocalDate(date).year % 100}年${toLocalDate(date).monthValue}月" else "${toLocalDate(date).monthValue}月"
    OilDataGranularity.YEAR -> AXIS_FORMAT_YEAR.format(date)
    // Quarter comes from the month by integer division: August gives (8−1)/3+1 = 3, so Q3.
    OilDataGranularity.QUARTER -> { val d = toLocalDate(date); "${d.year % 100}年Q${(d.monthValue - 1) / 3 + 1}" }
    else -> AXIS_FORMAT_DAY.format(date)
}

/** tooltip 显示日期：年/季/月/周显示完整口径，其余粒度及 null 显示 yyyy-MM-dd。 */
fun formatTooltipDate(date: Date, granularity: OilDataGranularity?): String = when (granularity) {
    OilDataGranularity.YEAR -> "${toLocalDate(date).year}年"
    OilDataGranularity.QUARTER -> { val d = toLocalDate(date); "${d.year}年Q${(d.monthValue - 1) / 3 + 1}" }
    OilDataGranularity.MONTH -> { val d = toLocalDate(date); "${d.year}年${d.monthValue}月" }
    // Pairs the ISO week with its week-based year, so the year shown matches the week shown.
    OilDataGranularity.WEEK -> "${isoWeekYear(date)}年第${isoWeek(date)}周"
    else -> SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
}

/** 日期跨度总天数（= 最晚与最早日期之差；不足 2 个非空日期 → 0）。 */
fun axisTotalDays(dates: List<Date?>): Double {
    val ms = dates.mapNotNull { it?.time }
    // The difference in milliseconds is divided by the number of milliseconds in a day, so the
    // result can be fractional.
    return if (ms.size < 2) 0.0 else ((ms.max() - ms.min()) / 86_400_000.0)
}

/**
 * Uses the device's current time zone, so the same Date can give a different day, week or quarter
 * on another device.
 */
private fun toLocalDate(date: Date): LocalDate =
    date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()

private fun isoWeek(date: Date): Int =
    toLocalDate(date).get(WeekFields.ISO.weekOfWeekBasedYear())

private fun isoWeekYear(date: Date): Int =
    toLocalDate(date).get(WeekFields.ISO.weekBasedYear())
