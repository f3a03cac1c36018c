/*
 * Keeps the add-fuel screen's fixed composable content (icons, button labels, dialog titles and
 * help text) as vals of one object, so each lambda is built once when the object initializes and
 * the same instance reaches its slot on every recomposition. Lambdas with a RowScope receiver
 * match button content slots, while the plain ones fit title, text, icon and placeholder slots.
 */
package cn.belvatia.gallon.ui.addfuel

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the add-fuel screen.
internal object ComposableSingletonsAddFuelScreen {

    // Close icon
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "关闭"
        )
    }

    // Save button text
    internal val saveText: @Composable RowScope.() -> Unit = {
        Text(
            text = "保存",
            style = MaterialTheme.typography.labelLarge
        )
    }

    // Note field hint text
    internal val remarksPlaceholder: @Composable () -> Unit = {
        Text(text = "添加备注…")
    }

    /**
     * Title of the help dialog for the option that marks the previous fill-up as unrecorded.
     */
    internal val lastForgetHelpTitle: @Composable () -> Unit = {
        Text(text = "上次漏记是什么意思？")
    }

    /**
     * The text tells the user to turn the option on when the last refuel or charge was not logged,
     * so this entry bridges the gap rather than letting the longer mileage interval feed fuel or
     * energy consumption figures.
     */
    internal val lastForgetHelpText: @Composable () -> Unit = {
        Text(text = "如果上一次加油或充电没有记录，开启这个选项。本次记录会作为补记衔接，避免系统把更长的里程间隔直接用于油耗或电耗计算。")
    }

    internal val gotItText: @Composable RowScope.() -> Unit = {
        Text(text = "知道了")
    }

    /**
     * The tint is read from the current theme's onSurfaceVariant when composed, so it follows
     * theme changes.
     */
    internal val lastForgetHelpIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = "查看上次漏记说明",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    internal val datePickerTitle: @Composable () -> Unit = {
        Text(text = "选择日期", style = MaterialTheme.typography.titleLarge)
    }

    internal val nextStepText: @Composable RowScope.() -> Unit = {
        Text(text = "下一步")
    }

    internal val cancelText: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }

    internal val timePickerTitle: @Composable () -> Unit = {
        Text(text = "选择时间", style = MaterialTheme.typography.titleLarge)
    }

    internal val confirmText: @Composable RowScope.() -> Unit = {
        Text(text = "确定")
    }

    internal val previousStepText: @Composable RowScope.() -> Unit = {
        Text(text = "上一步")
    }

    internal val previousMonthText: @Composable RowScope.() -> Unit = {
        Text(text = "上月")
    }

    internal val nextMonthText: @Composable RowScope.() -> Unit = {
        Text(text = "下月")
    }
}
