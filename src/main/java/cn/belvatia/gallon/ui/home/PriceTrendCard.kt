/*
 * Renders a card that shows how the unit price of dated records moves over time, with the newest
 * unit price in its header. PriceTrendCard drops undated records, sorts the rest by time once per
 * records list and takes the last one as the latest. It passes the sorted list to PriceChart only
 * when at least two records remain, and shows a hint text otherwise. PriceChart works out a fixed
 * y range from the prices and feeds the prices into a Vico model producer keyed by list position.
 * Its bottom-axis labels map each position back to that record's date.
 */
package cn.belvatia.gallon.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.belvatia.gallon.data.model.EnergyTerms
import cn.belvatia.gallon.data.model.OilDataGranularity
import cn.belvatia.gallon.data.model.PriceRecord
import cn.belvatia.gallon.ui.components.GallonCard
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.components.gallonInk
import cn.belvatia.gallon.ui.components.gallonMute
import com.patrykandpatrick.vico.compose.cartesian.CartesianChartHost
import com.patrykandpatrick.vico.compose.cartesian.rememberCartesianChart
import com.patrykandpatrick.vico.compose.cartesian.axis.HorizontalAxis
import com.patrykandpatrick.vico.compose.cartesian.axis.VerticalAxis
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianChartModelProducer
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianLayerRangeProvider
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianValueFormatter
import com.patrykandpatrick.vico.compose.cartesian.data.lineSeries
import com.patrykandpatrick.vico.compose.cartesian.layer.rememberLineCartesianLayer
import com.patrykandpatrick.vico.compose.common.ProvideVicoTheme
import com.patrykandpatrick.vico.compose.m3.common.rememberM3VicoTheme
import kotlin.math.max
import kotlin.math.roundToInt

/** 单价走势卡片:单价折线及最新单价。 */
@Composable
fun PriceTrendCard(
    records: List<PriceRecord>,
    terms: EnergyTerms,
    granularity: OilDataGranularity?,
    modifier: Modifier = Modifier,
) {
    // Records without a date are dropped and the rest are ordered by time, for the chart and the
    // latest price.
    val sorted = remember(records) {
        // The !! only runs on records that the filter has already kept for having a non-null date.
        records.filter { it.date != null }.sortedBy { it.date!!.time }
    }
    // current is null when no record has a date, and then the header leaves out the latest price.
    val current = sorted.lastOrNull()

    GallonCard(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "单价走势 · ${terms.unitPriceUnit}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = gallonBody,
                    modifier = Modifier.weight(1f),
                )
                if (current != null) {
                    // For example, a unitPrice of 7.856 prints as "最新 ¥7.86/" followed by the
                    // volume unit.
                    Text(
                        text = "最新 ¥%.2f/%s".format(current.unitPrice, terms.volumeUnit),
                        style = MaterialTheme.typography.titleSmall,
                        color = gallonInk,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            // This keeps PriceChart from running with fewer than two dated records, where min() and
            // max() would throw on an empty list.
            if (sorted.size < 2) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(160.dp)
                        .padding(horizontal = 16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "至少两次${terms.fueling}记录后展示${terms.unitPriceLabel}趋势。",
                        style = MaterialTheme.typography.bodyMedium,
                        color = gallonMute,
                    )
                }
            } else {
                // The sorted list is passed so that the chart's x positions follow time order.
                PriceChart(sorted, granularity, modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp)
                    .padding(top = 14.dp))
            }
        }
    }
}

@Composable
private fun PriceChart(
    records: List<PriceRecord>,
    granularity: OilDataGranularity?,
    modifier: Modifier = Modifier,
) {
    // totalDays is computed from all dates and passed into each bottom-axis label format call.
    val totalDays = axisTotalDays(records.map { it.date })
    val prices = records.map { it.unitPrice }
    val minPrice = prices.min()
    val maxPrice = prices.max()
    val minY: Double
    val maxY: Double
    // Equal prices would give a zero-height range, so the pad is 10% of the price with a floor of
    // 0.1; for example, all prices at 7.50 give a pad of 0.75 and a range from 6.75 to 8.25.
    if (minPrice == maxPrice) {
        val pad = max(0.1, minPrice * 0.10)
        minY = max(0.0, minPrice - pad)
        maxY = maxPrice + pad
    } else {
        // Otherwise the pad is 20% of the spread, at least 0.1, and the lower bound never drops
        // below zero; for example, prices from 7.20 to 7.80 give a pad of 0.12 and a range from
        // 7.08 to 7.92.
        val pad = max(0.1, (maxPrice - minPrice) * 0.2)
        minY = max(0.0, minPrice - pad)
        maxY = maxPrice + pad
    }
    // The producer is kept across recompositions, and LaunchedEffect reruns the transaction only
    // when records changes.
    val modelProducer = remember { CartesianChartModelProducer() }
    LaunchedEffect(records) {
        modelProducer.runTransaction {
            lineSeries {
                // x is the record's index, not its date, so points are evenly spaced however far
                // apart the fuelings were; bottomFormatter maps indices back to dates.
                series(
                    x = records.indices.map { it.toDouble() },
                    y = records.map { it.unitPrice },
                )
            }
        }
    }
    val bottomFormatter = remember(granularity, records, totalDays) {
        // Axis values are rounded and clamped to valid indices, so 2.6 shows record 3's date and
        // values past either end show the first or last date.
        CartesianValueFormatter { _, value, _ ->
            val index = value.roundToInt().coerceIn(0, records.lastIndex)
            val date = records.getOrNull(index)?.date
            if (date != null) {
                formatAxisDate(date, granularity, totalDays)
            } else {
                // Fall back to the index text when the record has no date.
                value.roundToInt().toString()
            }
        }
    }
    // The price formatter captures no state, so it is created only once.
    val labelFormatter = remember {
        CartesianValueFormatter { _, y, _ -> "¥%.2f".format(y) }
    }
    ProvideVicoTheme(rememberM3VicoTheme(
        lineCartesianLayerColors = listOf(gallonBody),
        lineColor = gallonMute.copy(alpha = 0.28f),
        textColor = gallonBody,
    )) {
        // The fixed range provider replaces automatic y scaling with the minY and maxY computed
        // above.
        CartesianChartHost(
            chart = rememberCartesianChart(
                rememberLineCartesianLayer(
                    rangeProvider = CartesianLayerRangeProvider.fixed(minY = minY, maxY = maxY),
                ),
                startAxis = VerticalAxis.rememberStart(
                    valueFormatter = labelFormatter,
                ),
                bottomAxis = HorizontalAxis.rememberBottom(
                    valueFormatter = bottomFormatter,
                ),
            ),
            modelProducer = modelProducer,
            modifier = modifier,
        )
    }
}
