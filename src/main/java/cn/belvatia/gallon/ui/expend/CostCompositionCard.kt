/*
 * Shows how total spending splits between fuel and other costs, as a donut chart with a legend.
 * CostCompositionCard computes each amount's share of the total once and passes the same shares to
 * both DonutChart and CompositionLegendRow, so the arcs and the printed percentages agree. When
 * the total is not positive, a placeholder message replaces the chart. The chart paints a full
 * track ring first, then the fuel arc, then the other arc, each over the one before.
 */
package cn.belvatia.gallon.ui.expend

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import cn.belvatia.gallon.data.model.EnergyTerms
import cn.belvatia.gallon.ui.components.GallonCard
import cn.belvatia.gallon.ui.components.GallonSpacing
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.components.gallonGold
import cn.belvatia.gallon.ui.components.gallonGreenAccent
import cn.belvatia.gallon.ui.components.gallonHairlineSoft
import cn.belvatia.gallon.ui.components.gallonInk
import cn.belvatia.gallon.ui.components.gallonNeutralWarm

/**
 * 费用构成环形图：Canvas 画两段环形。
 */
@Composable
fun CostCompositionCard(
    fuelMoney: Double,
    otherMoney: Double,
    terms: EnergyTerms,
    modifier: Modifier = Modifier,
) {
    // Shares are fractions of the total, and the total > 0 guard avoids dividing by zero. For
    // example, fuel 300 and other 100 give a total of 400, a fuelPct of 0.75 and an otherPct of
    // 0.25.
    val total = fuelMoney + otherMoney
    val fuelPct = if (total > 0) fuelMoney / total else 0.0
    val otherPct = if (total > 0) otherMoney / total else 0.0

    GallonCard(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(GallonSpacing.md),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                Text(
                    "费用构成", color = gallonInk,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            // This branch catches a zero total and a negative sum alike, so the chart is drawn
            // only when the shares came from a positive total.
            if (total <= 0.0) {
                Text(
                    "暂无费用构成",
                    color = gallonBody,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(gallonNeutralWarm, RoundedCornerShape(12.dp))
                        .padding(horizontal = 14.dp, vertical = 42.dp),
                )
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(18.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Only the fuel share is passed in, and the chart draws the other segment as 1
                    // - fuelPct. That equals otherPct whenever total > 0, which this branch
                    // ensures.
                    DonutChart(fuelPct = fuelPct, fuelColor = gallonGreenAccent, otherColor = gallonGold)
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // The swatch colors match the chart's segment colors, so each legend row
                        // reads as the key for its arc.
                        CompositionLegendRow(gallonGreenAccent, "${terms.fuelMoney}支出", fuelMoney, fuelPct)
                        CompositionLegendRow(gallonGold, "其他费用", otherMoney, otherPct)
                    }
                }
            }
        }
    }
}

@Composable
private fun DonutChart(
    fuelPct: Double,
    fuelColor: Color,
    otherColor: Color,
) {
    // The track is drawn first, so the two segments, whose sweeps add up to 360 degrees, paint
    // over it.
    val trackColor = gallonHairlineSoft
    Box(modifier = Modifier.size(118.dp), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.size(118.dp)) {
            // A butt cap ends each arc flat at its exact angle. A round cap would reach past the
            // sweep and overlap the neighbouring segment at the joins.
            val stroke = Stroke(width = 18.dp.toPx(), cap = StrokeCap.Butt)
            // Inset by half the stroke width so the ring stays inside the canvas
            val inset = 9.dp.toPx()
            val topLeft = Offset(inset, inset)
            // The 118dp canvas minus 9dp on each side leaves a 100dp box for the stroke's centre
            // line. The 18dp stroke then spans the full 0–118dp.
            val arcSize = Size(size.width - 2 * inset, size.height - 2 * inset)

            // Background ring
            drawArc(
                color = trackColor,
                startAngle = -90f, sweepAngle = 360f,
                useCenter = false, topLeft = topLeft, size = arcSize, style = stroke,
            )
            // Fuel segment（绿）
            drawArc(
                color = fuelColor,
                startAngle = -90f, sweepAngle = (fuelPct * 360).toFloat(),
                useCenter = false, topLeft = topLeft, size = arcSize, style = stroke,
            )
            // Other segment（金）
            drawArc(
                color = otherColor,
                startAngle = -90f + (fuelPct * 360).toFloat(),
                sweepAngle = ((1 - fuelPct) * 360).toFloat(),
                useCenter = false, topLeft = topLeft, size = arcSize, style = stroke,
            )
        }
    }
}

@Composable
private fun CompositionLegendRow(
    color: Color,
    label: String,
    amount: Double,
    pct: Double,
) {
    // The weighted middle column takes the leftover width, which keeps the percentage text pinned
    // to the right edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(9.dp)
                .background(color, CircleShape),
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            Text(
                label, color = gallonBody,
                style = MaterialTheme.typography.labelMedium,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // Amount and label are each limited to one line with an ellipsis, so a long value is
            // cut short instead of wrapping and growing the row.
            Text(
                "¥${formatMoney(amount)}", color = gallonInk,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        // The fraction is scaled to a percentage with one decimal, so 0.75 shows as "75.0%".
        // Kotlin's String.format uses the default locale, so the decimal separator follows the
        // device locale.
        Text(
            "%.1f%%".format(pct * 100), color = color,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
