/*
 * Draws a card with a bar chart of spending per point, a selector for the time period, a trend
 * chip and the running total. Points are sorted by date once, and the trend chip, the bar order
 * and the tap-selection index all use that sorted list. A tap overlay in ExpenseBarChart reports a
 * bar index to the card, and the card then shows that point's month and cost above the chart. The
 * chart's y-range is padded around the min and max costs, and custom formatters label the axes
 * with months, years and whole amounts.
 */
package cn.belvatia.gallon.ui.expend

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.belvatia.gallon.data.model.ExpensePeriod
import cn.belvatia.gallon.data.model.ExpensePoint
import cn.belvatia.gallon.ui.components.GallonCard
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.components.gallonHairlineSoft
import cn.belvatia.gallon.ui.components.gallonInk
import cn.belvatia.gallon.ui.components.gallonMute
import cn.belvatia.gallon.ui.components.gallonSurface2
import com.patrykandpatrick.vico.compose.cartesian.CartesianChartHost
import com.patrykandpatrick.vico.compose.cartesian.rememberCartesianChart
import com.patrykandpatrick.vico.compose.cartesian.axis.HorizontalAxis
import com.patrykandpatrick.vico.compose.cartesian.axis.VerticalAxis
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianChartModelProducer
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianLayerRangeProvider
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianValueFormatter
import com.patrykandpatrick.vico.compose.cartesian.data.columnSeries
import com.patrykandpatrick.vico.compose.cartesian.layer.rememberColumnCartesianLayer
import com.patrykandpatrick.vico.compose.common.ProvideVicoTheme
import com.patrykandpatrick.vico.compose.m3.common.rememberM3VicoTheme
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

@Composable
fun ExpenseTrendCard(
    points: List<ExpensePoint>,
    totalCost: Double,
    selectedPeriod: ExpensePeriod,
    onSelectPeriod: (ExpensePeriod) -> Unit,
    modifier: Modifier = Modifier
) {
    // Sorting by timestamp keeps the bars, the first and last values used for the trend, and the
    // tapped index all in the same order. Because it is keyed on points, the list is re-sorted
    // only when a new list arrives.
    val sortedPoints = remember(points) { points.sortedBy { it.date.time } }
    val direction = remember(sortedPoints) { trendDirection(sortedPoints) }
    // Keyed on sortedPoints, so a new data set clears the selection instead of keeping an index
    // that points into the old list.
    val selectedIndex = remember(sortedPoints) { mutableStateOf<Int?>(null) }
    GallonCard(modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("月度花费", color = gallonInk, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.weight(1f))
                direction?.let { TrendChip(it) }
                Spacer(Modifier.width(8.dp))
                Text("累计支出 ¥${formatMoney(totalCost)}", color = gallonInk, maxLines = 1, style = MaterialTheme.typography.labelMedium)
            }
            ExpensePeriodSelector(
                options = ExpensePeriod.entries.toList(),
                selected = selectedPeriod,
                onSelect = onSelectPeriod,
                modifier = Modifier.padding(top = 14.dp)
            )
            // getOrNull hides the detail row if the stored index is outside the current list.
            selectedIndex.value?.let { index ->
                sortedPoints.getOrNull(index)?.let { point ->
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        Text(MARKER_DATE_FORMAT.format(point.date), color = gallonBody, style = MaterialTheme.typography.labelMedium)
                        Text("¥${formatMoney(point.cost)}", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                    }
                }
            }
            // The empty case must be handled here, because ExpenseBarChart calls minOf and maxOf,
            // which throw on an empty list.
            if (sortedPoints.isEmpty()) {
                Box(modifier = Modifier.fillMaxWidth().height(160.dp), contentAlignment = Alignment.Center) {
                    Text("记一笔后,这里会按月展示花费趋势。", color = gallonMute, style = MaterialTheme.typography.bodyMedium)
                }
            } else {
                // Each bar gets 64dp, with a minimum of 360dp. For example, 12 points give a 768dp
                // chart that scrolls sideways, while 4 points give no scrolling and the chart
                // fills the card width.
                val horizontalScrollable = sortedPoints.size > 6
                val chartWidth = (sortedPoints.size * 64).dp.coerceAtLeast(360.dp)
                val chartScrollModifier = if (horizontalScrollable) {
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
                } else {
                    Modifier.fillMaxWidth()
                }
                Box(modifier = chartScrollModifier) {
                    // The chart reports a bar index, which is stored in selectedIndex to drive the
                    // detail row above.
                    ExpenseBarChart(
                        points = sortedPoints,
                        onSelect = { selectedIndex.value = it },
                        modifier = (if (horizontalScrollable) Modifier.width(chartWidth) else Modifier.fillMaxWidth())
                            .height(192.dp)
                            .padding(top = 18.dp)
                    )
                }
            }
        }
    }
}

/**
 * Renders one segmented button per option. Passing index and count lets the first and last buttons
 * get rounded outer ends.
 */
@Composable
private fun ExpensePeriodSelector(
    options: List<ExpensePeriod>,
    selected: ExpensePeriod,
    onSelect: (ExpensePeriod) -> Unit,
    modifier: Modifier = Modifier
) {
    SingleChoiceSegmentedButtonRow(modifier = modifier.fillMaxWidth()) {
        options.forEachIndexed { index, option ->
            SegmentedButton(
                selected = option == selected,
                onClick = { onSelect(option) },
                shape = SegmentedButtonDefaults.itemShape(index = index, count = options.size),
                colors = SegmentedButtonDefaults.colors(
                    activeContainerColor = MaterialTheme.colorScheme.primaryContainer,
                    activeContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    activeBorderColor = MaterialTheme.colorScheme.primaryContainer,
                    inactiveContainerColor = gallonHairlineSoft,
                    inactiveContentColor = gallonInk,
                    inactiveBorderColor = gallonHairlineSoft
                ),
                icon = {},
                label = {
                    Text(
                        text = option.title,
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            )
        }
    }
}

/**
 * Returns null when there are fewer than two points, so the card shows no chip.
 */
private fun trendDirection(sorted: List<ExpensePoint>): TrendDirection? {
    if (sorted.size < 2) return null
    val first = sorted.first().cost
    val last = sorted.last().cost
    val delta = last - first
    // Changes within 5% of the first value (at least 1) count as stable.
    val threshold = max(first * 0.05, 1.0)
    // Worked examples: with first 200 and last 205, the threshold is 10 and the delta is 5, so the
    // result is STABLE. With first 10 and last 12, the threshold is max(0.5, 1) = 1 and the delta
    // is 2, so the result is INCREASING.
    return when {
        delta < -threshold -> TrendDirection.DECREASING
        delta > threshold -> TrendDirection.INCREASING
        else -> TrendDirection.STABLE
    }
}

@Composable
private fun TrendChip(direction: TrendDirection) {
    // A decrease uses the primary colors, an increase uses the error colors, and stable uses
    // neutral surface colors.
    val (text, textColor, containerColor) = when (direction) {
        TrendDirection.DECREASING -> Triple(
            "支出减少 ↓",
            MaterialTheme.colorScheme.primary,
            MaterialTheme.colorScheme.primaryContainer
        )
        TrendDirection.INCREASING -> Triple(
            "支出增加 ↑",
            MaterialTheme.colorScheme.error,
            MaterialTheme.colorScheme.errorContainer
        )
        TrendDirection.STABLE -> Triple(
            "基本持平 →",
            gallonBody,
            gallonSurface2
        )
    }
    Surface(
        shape = MaterialTheme.shapes.small,
        color = containerColor
    ) {
        Text(
            text = text,
            color = textColor,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
        )
    }
}

@Composable
private fun ExpenseBarChart(
    points: List<ExpensePoint>,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Builds a fixed y-range so bar heights show the differences between points rather than
    // starting from zero. For example, min 100 and max 300 give a range of 200, a lower pad of 40
    // and an upper pad of 16, so the axis runs from 60 to 316. If every cost is 50, the pad is 5
    // and the axis runs from 45 to 55. The lower bound is never below 0.
    val minValue = points.minOf { it.cost }
    val maxValue = points.maxOf { it.cost }
    val chartMinY: Double
    val chartMaxY: Double
    if (minValue == maxValue) {
        val padding = max(1.0, maxValue * 0.1)
        chartMinY = max(0.0, minValue - padding)
        chartMaxY = maxValue + padding
    } else {
        val range = maxValue - minValue
        val lowerPadding = max(1.0, range * 0.2)
        val upperPadding = max(1.0, range * 0.08)
        chartMinY = max(0.0, minValue - lowerPadding)
        chartMaxY = maxValue + upperPadding
    }
    // The producer is kept across recompositions. LaunchedEffect pushes a new column series into
    // it whenever the point list changes.
    val modelProducer = remember { CartesianChartModelProducer() }
    LaunchedEffect(points) {
        modelProducer.runTransaction {
            columnSeries { series(points.map { it.cost }) }
        }
    }
    // Gives a label only when the x value is within 0.01 of an integer that is a valid index. Any
    // other tick gets an invisible label, so no text appears between bars.
    val bottomFormatter = remember(points) {
        CartesianValueFormatter { _, value, _ ->
            val index = value.roundToInt()
            if (abs(value - index) < 0.01 && index >= 0 && index < points.size) {
                axisLabel(points[index], points)
            } else ZERO_WIDTH_AXIS_LABEL
        }
    }
    // Vertical axis labels are rounded to whole amounts.
    val startFormatter = remember {
        CartesianValueFormatter { _, value, _ -> axisMoney(value) }
    }
    val vicoTheme = rememberM3VicoTheme(
        columnCartesianLayerColors = listOf(MaterialTheme.colorScheme.primary),
        lineColor = gallonHairlineSoft,
        textColor = gallonBody
    )
    ProvideVicoTheme(theme = vicoTheme) {
        Box(modifier = modifier) {
            CartesianChartHost(
                chart = rememberCartesianChart(
                    rememberColumnCartesianLayer(
                        rangeProvider = CartesianLayerRangeProvider.fixed(
                            minY = chartMinY,
                            maxY = chartMaxY
                        )
                    ),
                    startAxis = VerticalAxis.rememberStart(valueFormatter = startFormatter),
                    bottomAxis = HorizontalAxis.rememberBottom(valueFormatter = bottomFormatter),
                ),
                modelProducer = modelProducer,
                modifier = Modifier.matchParentSize()
            )
            // This transparent overlay is drawn over the chart and turns taps into bar selections.
            // Passing requireUnconsumed = false means presses are still seen even if the chart has
            // already consumed them.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .pointerInput(points, onSelect) {
                        awaitEachGesture {
                            val down = awaitFirstDown(requireUnconsumed = false)
                            // A null result means the gesture was cancelled, for example by a
                            // horizontal scroll, so no bar is selected.
                            val up = waitForUpOrCancellation()
                            if (up != null) {
                                // Map the tap position across the plot area to the nearest bar index.
                                val startInset = 42.dp.toPx()
                                val endInset = 8.dp.toPx()
                                val plotWidth = (size.width - endInset - startInset).coerceAtLeast(1f)
                                val progress = ((down.position.x - startInset) / plotWidth).coerceIn(0f, 1f)
                                // Progress is scaled by lastIndex, so a single point always maps
                                // to index 0, and the clamp keeps the result inside the list.
                                val index = ((progress * points.lastIndex).roundToInt())
                                    .coerceIn(0, points.lastIndex)
                                onSelect(index)
                            }
                        }
                    }
            )
        }
    }
}

/**
 * A non-empty label with no width, used for ticks that should show nothing.
 */
private const val ZERO_WIDTH_AXIS_LABEL = "\u200B"

/**
 * Formats the value with no decimals, using the default locale.
 */
private fun axisMoney(value: Double): String = "%.0f".format(value)

/**
 * Formats the selected point's date as year and month in the card's detail row.
 */
private val MARKER_DATE_FORMAT = SimpleDateFormat("yyyy-MM", Locale.getDefault())

// January, or the first point when no January is shown, is labelled with the year; others with the month.
private fun axisLabel(point: ExpensePoint, points: List<ExpensePoint>): String {
    // Month and year are read before the any loop below, because that loop reuses the same
    // calendar and overwrites its time.
    val calendar = Calendar.getInstance().apply { time = point.date }
    val month = calendar.get(Calendar.MONTH) + 1
    val year = calendar.get(Calendar.YEAR)
    // For example, with points for November, December, January and February, only January gets the
    // two-digit year label. With points from March to June, March, as the first point, gets the
    // year.
    val hasJanuary = points.any {
        calendar.time = it.date
        calendar.get(Calendar.MONTH) == Calendar.JANUARY
    }
    // The year is shortened to two digits, so 2024 becomes "24年".
    return if (month == 1 || (!hasJanuary && points.firstOrNull()?.date == point.date)) {
        "${year % 100}年"
    } else {
        "${month}月"
    }
}
