/*
 * Shows three cost averages from an ExpenseSummary as label-and-value rows inside one full-width
 * card, with dividers between them. AveragesCard picks each label and formats each value, and the
 * private ListRow lays out each row.
 */
package cn.belvatia.gallon.ui.expend

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import cn.belvatia.gallon.data.model.ExpenseSummary
import cn.belvatia.gallon.ui.components.GallonCard
import cn.belvatia.gallon.ui.components.GallonDivider
import cn.belvatia.gallon.ui.components.GallonSpacing

@Composable
fun AveragesCard(summary: ExpenseSummary, modifier: Modifier = Modifier) {
    // The third row's label comes from terms, while the first two labels are fixed literals.
    val terms = summary.terms
    GallonCard(modifier = modifier.fillMaxWidth()) {
        Column {
            // Each value is the currency sign joined to whatever formatNumber returns, with no
            // further rounding here.
            ListRow("日均花费", "¥" + summary.everydayCost.formatNumber())
            // The divider's start inset matches the row's horizontal padding, so it lines up with
            // the label text rather than the card edge.
            GallonDivider(modifier = Modifier.padding(start = GallonSpacing.lg))
            ListRow("每公里总费", "¥" + summary.everyKmCost.formatNumber())
            GallonDivider(modifier = Modifier.padding(start = GallonSpacing.lg))
            ListRow(terms.perKmFuelCost, "¥" + summary.everyKmMoney.formatNumber())
        }
    }
}

@Composable
private fun ListRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = GallonSpacing.lg, vertical = GallonSpacing.md),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            label,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface,
        )
        // The weighted spacer takes all leftover width and pushes the value to the end edge; with
        // Start arrangement alone it would sit right after the label.
        Spacer(Modifier.weight(1f))
        Text(
            value,
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}
