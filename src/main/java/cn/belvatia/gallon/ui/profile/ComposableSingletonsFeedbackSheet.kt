/*
 * Keeps the feedback sheet's fixed labels and icon as top-level composable lambdas. Each is built
 * once, and the same instance is handed to every composition; none of them captures state.
 */
package cn.belvatia.gallon.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.belvatia.gallon.ui.components.gallonBody

/**
 * FeedbackSheet 中不捕获外部状态的 Composable lambda 单例。
 */
internal val feedbackCancelText: @Composable RowScope.() -> Unit = { Text("取消", color = gallonBody) }

/**
 * Has a content description because no text sits beside it to name the remove action; it is drawn
 * at 14 dp.
 */
internal val removeScreenshotIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, "移除截图", Modifier.size(14.dp)) }

internal val feedbackTitleText: @Composable () -> Unit = { Text("提交建议、问题反馈") }

internal val contactPlaceholderText: @Composable () -> Unit = { Text("手机号、邮箱或 QQ（选填）") }
