/*
 * Renders a home-screen card that summarises consumption data from an OilwearData value, with
 * labels and units taken from EnergyTerms. OverviewCard lays out a hero row, then two GridRow stat
 * rows separated by dividers, and GridRow draws each GridCell through GridCellView at equal width.
 * Numeric fields are clamped at zero before display, while blank string fields fall back to zero.
 * The card holds no state and only reads its arguments.
 */
package cn.belvatia.gallon.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.belvatia.gallon.data.model.EnergyTerms
import cn.belvatia.gallon.data.model.OilwearData
import cn.belvatia.gallon.ui.components.GallonCard
import cn.belvatia.gallon.ui.components.GallonDivider
import cn.belvatia.gallon.ui.components.GallonSpacing
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.components.gallonHairlineSoft
import cn.belvatia.gallon.ui.components.gallonInk
import cn.belvatia.gallon.ui.components.gallonMute

/** Consumption summary over hairline-divided stat rows. Labels/units follow the selected energy type. */
@Composable
fun OverviewCard(info: OilwearData, terms: EnergyTerms, modifier: Modifier = Modifier) {
    GallonCard(modifier = modifier.fillMaxWidth()) {
        Column(Modifier.padding(GallonSpacing.lg), verticalArrangement = Arrangement.spacedBy(GallonSpacing.md)) {
            // hero: latest consumption + total consumption side by side
            Row(verticalAlignment = Alignment.Bottom) {
                // Weight 1 lets the latest-consumption column take all the width the right column
                // leaves, so the total column stays at its content width against the end edge.
                Column(Modifier.weight(1f)) {
                    Text(terms.latestConsumption, color = gallonMute, style = MaterialTheme.typography.labelMedium)
                    Row(verticalAlignment = Alignment.Bottom) {
                        // newConsume is text, so formatNumber handles it: "12.345" shows as
                        // "12.35", "-3" as "0.00", blank as "0.00", and non-numeric text stays
                        // unchanged.
                        Text(formatNumber(info.newConsume, 2), color = gallonInk, fontWeight = FontWeight.Bold,
                            maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.headlineMedium)
                        Text(" " + terms.consumeUnit, color = gallonMute, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(start = 4.dp, bottom = 6.dp))
                    }
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(terms.totalConsumption, color = gallonMute, style = MaterialTheme.typography.labelMedium)
                    Row(verticalAlignment = Alignment.Bottom) {
                        // totalConsume is numeric, so it is clamped and formatted here directly,
                        // and -1.5 shows as "0.00". String.format uses the default locale, which
                        // decides the decimal separator.
                        Text(String.format("%.2f", info.totalConsume.coerceAtLeast(0.0)), color = gallonBody, style = MaterialTheme.typography.titleMedium)
                        Text(" " + terms.consumeUnit, color = gallonMute, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(start = 2.dp, bottom = 2.dp))
                    }
                }
            }
            GallonDivider()
            // stat rows: three cells, then two
            GridRow(listOf(
                GridCell("累计里程", String.format("%,d", info.totalKm), "km"),
                GridCell("日均里程", String.format("%.2f", info.dayKm.coerceAtLeast(0.0)), "km/天"),
                GridCell(terms.fuelingCycle, String.format("%.1f", info.addOilCycle.coerceAtLeast(0.0)), "天"),
            ))
            GallonDivider()
            // totalOil is shown as given, without rounding, and a blank value becomes "0". A blank
            // cycleCost becomes "¥0".
            GridRow(listOf(
                GridCell(terms.totalFueling, if (info.totalOil.isBlank()) "0" else info.totalOil, terms.volumeUnit),
                GridCell(terms.avgFuelingCost, "¥" + info.cycleCost.ifBlank { "0" }, "元/月"),
            ))
        }
    }
}

@Composable
private fun GridRow(cells: List<GridCell>) {
    Row(verticalAlignment = Alignment.Top) {
        // Every cell gets weight 1, so n cells share the row width equally, and three cells each
        // get a third.
        cells.forEachIndexed { i, cell ->
            GridCellView(cell, modifier = Modifier.weight(1f))
            // Dividers go only between cells, so n cells give n-1 dividers and an empty list draws
            // nothing.
            if (i != cells.lastIndex) {
                VerticalDivider(modifier = Modifier.height(36.dp).padding(horizontal = 4.dp), color = gallonHairlineSoft)
            }
        }
    }
}

@Composable
private fun GridCellView(cell: GridCell, modifier: Modifier = Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(cell.label, color = gallonMute, style = MaterialTheme.typography.labelMedium)
        Row(verticalAlignment = Alignment.Bottom) {
            // The cell width is fixed by its weight, so long values are cut to one line with an
            // ellipsis instead of wrapping.
            Text(cell.value, color = gallonInk, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleMedium)
            Text(" " + cell.unit, color = gallonMute, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(start = 2.dp, bottom = 2.dp))
        }
    }
}

/** Formats [raw] with [decimals] places, clamped at zero; non-numeric text is kept as is, blank text becomes zero. */
private fun formatNumber(raw: String, decimals: Int): String {
    val v = raw.toDoubleOrNull()
    // Blank input formats 0.0 with the same number of places, so two decimals give "0.00".
    return if (v != null) String.format("%.${decimals}f", v.coerceAtLeast(0.0)) else raw.ifBlank { String.format("%.${decimals}f", 0.0) }
}
