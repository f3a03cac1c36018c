/*
 * Draws a remaining-fuel picker: a single-choice segmented row with one pill per
 * RemainingFuelLevel entry, plus a 0–100 percent slider that is shown only while CUSTOM is
 * selected. All state is hoisted to the caller, which passes in the current level and percent. The
 * caller receives pill taps through onSelect, every slider move as a rounded integer through
 * onCustomPercentChange, and the end of a drag through onCustomDragEnded. levelPillLabel supplies
 * the pill text and PercentReadout shows the current percent.
 */
package cn.belvatia.gallon.ui.addfuel.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cn.belvatia.gallon.data.model.RemainingFuelLevel
import cn.belvatia.gallon.ui.components.gallonBodySubtle
import cn.belvatia.gallon.ui.components.gallonInk
import kotlin.math.roundToInt

@Composable
fun RemainingFuelSelector(
    selected: RemainingFuelLevel,
    customPercent: Int,
    onSelect: (RemainingFuelLevel) -> Unit,
    onCustomPercentChange: (Int) -> Unit,
    onCustomDragEnded: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.padding(horizontal = 8.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        CellLabel("剩余油量", false)

        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            // Pill order follows the enum's declaration order. itemShape(index, size) rounds only
            // the outer corners of the first and last pills, so with five entries only indexes 0
            // and 4 get rounded ends.
            RemainingFuelLevel.entries.forEachIndexed { index, level ->
                SegmentedButton(
                    selected = selected == level,
                    onClick = { onSelect(level) },
                    shape = SegmentedButtonDefaults.itemShape(index, RemainingFuelLevel.entries.size),
                    colors = SegmentedButtonDefaults.colors(
                        activeContainerColor = MaterialTheme.colorScheme.primaryContainer,
                        activeContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                        activeBorderColor = MaterialTheme.colorScheme.primaryContainer,
                        inactiveContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                        inactiveContentColor = MaterialTheme.colorScheme.onSurface,
                        inactiveBorderColor = MaterialTheme.colorScheme.outlineVariant,
                    ),
                    contentPadding = PaddingValues(horizontal = 8.dp),
                    // No checkmark icon on the selected pill
                    icon = {},
                    label = {
                        Text(
                            text = levelPillLabel(level),
                            style = MaterialTheme.typography.labelMedium,
                            textAlign = TextAlign.Center,
                            maxLines = 1,
                        )
                    },
                )
            }
        }

        // The slider block animates in and out on changes to the selection. customPercent keeps
        // whatever value the caller holds while the block is hidden.
        AnimatedVisibility(visible = selected == RemainingFuelLevel.CUSTOM) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "剩余油量百分比",
                        modifier = Modifier.weight(1f),
                        color = gallonBodySubtle,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    PercentReadout(customPercent)
                }
                // A range of 0..100 with 99 steps gives 101 stops spaced 1 apart, so every stop is
                // a whole percent. roundToInt removes float drift, for example 42.9999 becomes 43.
                // onValueChangeFinished fires once when the drag or tap ends, which lets the
                // caller commit once instead of on every move.
                Slider(
                    value = customPercent.toFloat(),
                    onValueChange = { onCustomPercentChange(it.roundToInt()) },
                    valueRange = 0f..100f,
                    steps = 99,
                    onValueChangeFinished = onCustomDragEnded,
                    colors = SliderDefaults.colors(
                        thumbColor = gallonInk,
                        activeTrackColor = gallonInk,
                    ),
                )
            }
        }
    }
}

/**
 * The when has no else branch, so adding a RemainingFuelLevel entry fails to compile until it gets
 * a label here.
 */
private fun levelPillLabel(level: RemainingFuelLevel): String = when (level) {
    RemainingFuelLevel.LIGHT -> "油灯亮"
    RemainingFuelLevel.ONE_EIGHTH -> "1/8"
    RemainingFuelLevel.ONE_QUARTER -> "1/4"
    RemainingFuelLevel.HALF -> "1/2"
    RemainingFuelLevel.CUSTOM -> "自定义"
}

/**
 * Renders the number followed by a percent sign, for example 37 becomes "37%". Values are not
 * clamped; the slider range is the only limit.
 */
@Composable
private fun PercentReadout(percent: Int) {
    Text(text = "$percent%", color = gallonInk, style = MaterialTheme.typography.titleSmall)
}
