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
internal object `ComposableSingletons$AddFuelScreenKt` {

    // Close icon
    internal val `lambda$_1232616488`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "关闭"
        )
    }

    // Save button text
    internal val `lambda$_1525752350`: @Composable RowScope.() -> Unit = {
        Text(
            text = "保存",
            style = MaterialTheme.typography.labelLarge
        )
    }

    // Note field hint text
    internal val `lambda$761217016`: @Composable () -> Unit = {
        Text(text = "添加备注…")
    }

    /**
     * Title of the missed-entry explanation ("What does missed last time mean?").
     */
    internal val `lambda$_1135355790`: @Composable () -> Unit = {
        Text(text = "上次漏记是什么意思？")
    }

    /**
     * Body text of the missed-entry explanation: turning the option on marks this record as a
     * bridging entry, so the longer mileage gap is not used directly for fuel or energy
     * consumption.
     */
    internal val `lambda$_962941709`: @Composable () -> Unit = {
        Text(text = "如果上一次加油或充电没有记录，开启这个选项。本次记录会作为补记衔接，避免系统把更长的里程间隔直接用于油耗或电耗计算。")
    }

    /**
     * Dismiss label ("Got it").
     */
    internal val `lambda$175922283`: @Composable RowScope.() -> Unit = {
        Text(text = "知道了")
    }

    /**
     * Info icon that opens the missed-entry explanation, tinted to match secondary content.
     */
    internal val `lambda$_1789003953`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = "查看上次漏记说明",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * Date picker title.
     */
    internal val `lambda$2139832886`: @Composable () -> Unit = {
        Text(text = "选择日期", style = MaterialTheme.typography.titleLarge)
    }

    /**
     * "Next" label.
     */
    internal val `lambda$_1530460433`: @Composable RowScope.() -> Unit = {
        Text(text = "下一步")
    }

    internal val `lambda$_131506831`: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }

    /**
     * Time picker title.
     */
    internal val `lambda$_1529961331`: @Composable () -> Unit = {
        Text(text = "选择时间", style = MaterialTheme.typography.titleLarge)
    }

    internal val `lambda$1433813894`: @Composable RowScope.() -> Unit = {
        Text(text = "确定")
    }

    /**
     * "Previous step" label.
     */
    internal val `lambda$1797280392`: @Composable RowScope.() -> Unit = {
        Text(text = "上一步")
    }

    /**
     * "Previous month" label.
     */
    internal val `lambda$1002435664`: @Composable RowScope.() -> Unit = {
        Text(text = "上月")
    }

    /**
     * "Next month" label.
     */
    internal val `lambda$_1135588473`: @Composable RowScope.() -> Unit = {
        Text(text = "下月")
    }
}
