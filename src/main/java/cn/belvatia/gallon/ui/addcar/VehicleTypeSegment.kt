/*
 * Draws a full-width single-choice segmented row with one button per vehicle type. The button
 * equal to `selected` is highlighted, and taps are reported through `onSelect`. The caller owns
 * the selection and must pass the new value back for the highlight to move.
 */
package cn.belvatia.gallon.ui.addcar

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import cn.belvatia.gallon.data.model.VehicleType
import cn.belvatia.gallon.ui.components.gallonHairlineSoft
import cn.belvatia.gallon.ui.components.gallonInk
import cn.belvatia.gallon.ui.components.gallonSurface2

/**
 * 车型分段选择；选项不足两个时不显示。
 */
@Composable
fun VehicleTypeSegment(
    options: List<VehicleType>,
    selected: VehicleType,
    onSelect: (VehicleType) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The return comes before anything is emitted, so `modifier` is ignored as well.
    if (options.size <= 1) return

    SingleChoiceSegmentedButtonRow(
        modifier = modifier.fillMaxWidth(),
    ) {
        options.forEachIndexed { index, type ->
            SegmentedButton(
                shape = SegmentedButtonDefaults.itemShape(index, options.size),
                icon = {},
                label = { Text(type.title) },
                selected = type == selected,
                onClick = { onSelect(type) },
                colors = SegmentedButtonDefaults.colors(
                    activeContainerColor = MaterialTheme.colorScheme.primaryContainer,
                    activeContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    activeBorderColor = MaterialTheme.colorScheme.primaryContainer,
                    inactiveContainerColor = gallonSurface2,
                    inactiveContentColor = gallonInk,
                    inactiveBorderColor = gallonHairlineSoft,
                ),
            )
        }
    }
}
