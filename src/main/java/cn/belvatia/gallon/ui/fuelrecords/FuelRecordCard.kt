/*
 * Renders one refuel or charge as a clickable card: date, mileage and volume on the left, amount
 * paid and consumption on the right, with labels and units taken from terms.
 */
package cn.belvatia.gallon.ui.fuelrecords

import androidx.compose.foundation.clickable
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
import androidx.compose.ui.text.font.FontWeight
import cn.belvatia.gallon.data.model.EnergyTerms
import cn.belvatia.gallon.data.model.FuelRecord
import cn.belvatia.gallon.ui.components.GallonCard
import cn.belvatia.gallon.ui.components.GallonSpacing
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.components.gallonInk
import cn.belvatia.gallon.ui.components.gallonMute
import java.text.SimpleDateFormat
import java.util.Locale

/** One refuel or charge: date and mileage, what was paid, the volume and the consumption it gave. */
@Composable
fun FuelRecordCard(record: FuelRecord, terms: EnergyTerms, onClick: () -> Unit) {
    GallonCard(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(
            modifier = Modifier.padding(GallonSpacing.lg),
            horizontalArrangement = Arrangement.spacedBy(GallonSpacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                // A missing date shows "--". Otherwise the time uses the device locale and zone.
                Text(
                    record.oliDate?.let { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(it) } ?: "--",
                    color = gallonInk,
                    style = MaterialTheme.typography.titleSmall,
                )
                // A null mileage shows 0. The volume is fixed to two places with Locale.US, so
                // 35.456 shows as "35.46" followed by the volume unit.
                Text(
                    "${record.latestMileage ?: 0} km · ${"%.2f".format(Locale.US, record.fuelCharge ?: 0.0)} ${terms.volumeUnit}",
                    color = gallonBody,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                // The card shows originalPrice, and null shows ¥0.00.
                Text("¥" + "%.2f".format(Locale.US, record.originalPrice ?: 0.0), color = gallonInk, fontWeight = FontWeight.SemiBold)
                Text(
                    record.oliConsume?.let { "%.2f %s".format(Locale.US, it, terms.consumeUnit) } ?: terms.consumption + " --",
                    color = gallonMute,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
