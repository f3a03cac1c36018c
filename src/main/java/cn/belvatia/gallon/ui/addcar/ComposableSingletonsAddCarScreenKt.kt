/*
 * Holds fixed composable content for a screen about adding a vehicle: icons, hints, labels, unit
 * suffixes, button captions and an explanatory note. Each is a parameterless lambda kept once in a
 * singleton object, so every caller reuses the same instance. Colours and text styles are read
 * from MaterialTheme only when each lambda runs, so they follow the theme where the content is
 * placed.
 */
package cn.belvatia.gallon.ui.addcar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsAddCarScreenKt {
    /**
     * The Chinese content description gives screen readers a label, unlike the decorative icons
     * below.
     */
    val closeIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "关闭", tint = MaterialTheme.colorScheme.onBackground) }

    /**
     * Renders nothing, for slots that take content but should stay visually empty.
     */
    val emptyBlockA: @Composable () -> Unit = {}

    val exampleHint: @Composable () -> Unit = { Text("例如 本田 PCX160") }

    val motorcycleNameHint: @Composable () -> Unit = { Text("摩托车可直接填写显示名称") }

    val emptyBlockB: @Composable () -> Unit = {}

    val bareCarPriceLabel: @Composable () -> Unit = { Text("裸车价") }

    /**
     * This suffix and the km one share a muted colour and style.
     */
    val wanUnit: @Composable () -> Unit = { Text("万", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium) }

    val optionalLabel: @Composable () -> Unit = { Text("可选") }

    val kmUnit: @Composable () -> Unit = { Text("km", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium) }

    /**
     * The onTertiaryContainer colour pairs with a tertiaryContainer background. The embedded
     * newlines split the three notes into separate lines.
     */
    val fuelRecordNote: @Composable () -> Unit = { Text(
        text = "首条加油记录与初始里程间隔至少 100km 才能计算油耗。\n如果暂时没找到完全一致的车型，先选最接近的车型完成填写，后续可随时修改。\n混合车型需要选择后续按油或按电记录，用于决定单位和统计口径。",
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
        color = MaterialTheme.colorScheme.onTertiaryContainer,
        style = MaterialTheme.typography.bodySmall,
    ) }

    /**
     * The RowScope receiver matches the content slot type of Material 3 buttons.
     */
    val confirmButtonText: @Composable RowScope.() -> Unit = { Text("确定") }

    val cancelButtonText: @Composable RowScope.() -> Unit = { Text("取消") }

    /**
     * A null content description marks this icon and the calendar one as decorative for
     * accessibility.
     */
    val keyboardArrowRightIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary) }

    val calendarIcon: @Composable () -> Unit = { Icon(Icons.Default.CalendarMonth, contentDescription = null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary) }
}
