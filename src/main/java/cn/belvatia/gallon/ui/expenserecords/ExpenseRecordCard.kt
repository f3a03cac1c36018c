/*
 * Draws one expense as a clickable card, with type, time, mileage and remarks on the left and the
 * amount on the right.
 */
package cn.belvatia.gallon.ui.expenserecords

import androidx.compose.foundation.clickable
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
import cn.belvatia.gallon.data.model.ExpenseRecord
import cn.belvatia.gallon.ui.components.GallonCard
import cn.belvatia.gallon.ui.components.GallonSpacing
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.components.gallonInk
import cn.belvatia.gallon.ui.expend.formatMoney
import java.text.SimpleDateFormat
import java.util.Locale

/** One expense: its type, time, mileage and remarks, and what it cost. */
@Composable
fun ExpenseRecordCard(item: ExpenseRecord, onClick: () -> Unit) {
    GallonCard(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.padding(GallonSpacing.lg), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // The type name from the record wins, and the cost type's own title is the
                // fallback.
                Text(item.costTypeName ?: item.costType.title, color = gallonInk, style = MaterialTheme.typography.titleSmall)
                // Uses the device locale and time zone. A mileage of 12345 appends " · 12345 km",
                // and a null mileage appends nothing.
                Text(
                    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(item.costTime) +
                        (item.latestMileage?.let { " · $it km" } ?: ""),
                    color = gallonBody,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Blank remarks are skipped just like null ones, so no empty line is drawn.
                item.remarks?.takeIf { it.isNotBlank() }?.let { Text(it, color = gallonBody, style = MaterialTheme.typography.bodySmall) }
            }
            // A null amount is formatted as 0.0 rather than hidden.
            Text("¥" + formatMoney(item.money ?: 0.0), color = gallonInk, fontWeight = FontWeight.SemiBold)
        }
    }
}
