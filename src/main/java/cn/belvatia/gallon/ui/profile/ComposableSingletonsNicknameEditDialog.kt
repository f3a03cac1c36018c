package cn.belvatia.gallon.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * NicknameEditDialog 中不捕获外部状态的 Composable lambda 单例,
 * 用于 AlertDialog 的 title / confirmButton / dismissButton 等槽。
 */
internal val nicknameConfirmText: @Composable RowScope.() -> Unit = { Text("确定") }

/**
 * Plain () -> Unit with no RowScope receiver, so it fits a title slot.
 */
internal val nicknameTitleText: @Composable () -> Unit = { Text("设置昵称") }

internal val nicknameCancelText: @Composable RowScope.() -> Unit = { Text("取消") }

/**
 * This lambda only states the 1-30 range; it does not check it.
 */
internal val nicknamePlaceholderText: @Composable () -> Unit = { Text("输入昵称(1-30 字)") }
