/*
 * Defines the profile screen's fixed slot contents as top-level composable lambdas, each created
 * once and then reused by every composition rather than rebuilt at the call site. Lambdas with a
 * RowScope receiver suit slots that place children in a row, such as button contents; plain
 * lambdas suit title, text and card slots. None reads state or parameters, so anything that must
 * change at runtime belongs in the screen itself.
 */
package cn.belvatia.gallon.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cn.belvatia.gallon.R
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.components.gallonInk
import cn.belvatia.gallon.ui.components.gallonStarbucksGreen

/**
 * ProfileScreen 中不捕获外部状态的 Composable lambda 单例,
 * 用于 Button content、AlertDialog confirmButton/dismissButton 等槽。
 */
internal val loginToSyncButtonContent: @Composable RowScope.() -> Unit = {
    Text("登录同步数据", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowForward,
        contentDescription = null,
        modifier = Modifier
            .padding(start = 8.dp)
            .size(14.dp),
    )
}

/**
 * The icon comes first and the 6 dp start padding sits on the text, so the gap falls between icon
 * and label; the icon has no description because the label already names the action.
 */
internal val cancelAccountButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
    )
    Text(
        "注销账号",
        modifier = Modifier.padding(start = 6.dp),
        fontWeight = FontWeight.Medium,
        style = MaterialTheme.typography.labelLarge,
    )
}

internal val logoutButtonContent: @Composable RowScope.() -> Unit = {
    Text("退出登录", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.labelLarge)
}

internal val logoutCancelText: @Composable RowScope.() -> Unit = { Text("取消") }

/**
 * Not a RowScope lambda: it builds its own Row with 14 by 11 dp padding and 10 dp spacing, so it
 * fits a card or surface slot that takes a plain composable.
 */
internal val wechatUnboundCardContent: @Composable () -> Unit = {
    Row(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_wechat),
            contentDescription = null,
            modifier = Modifier.size(30.dp),
            tint = gallonStarbucksGreen,
        )
        // weight(1f) resolves because the enclosing Row's scope is in effect; the column takes all
        // width left after the 30 dp icon and the trailing text, pushing that text to the right
        // edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                text = "微信未绑定",
                color = gallonInk,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelLarge,
            )
            Text(
                text = "绑定后换手机号也能登录",
                color = gallonBody,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // This is plain text, not a button, so any click handling lies with whatever wraps this
        // content.
        Text(
            text = "去绑定",
            color = gallonStarbucksGreen,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * Same padded-row pattern at chip scale: 10 by 5 dp padding, a 4 dp gap and a 12 dp icon.
 */
internal val addCarChipContent: @Composable () -> Unit = {
    Row(
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
        )
        Text(
            "添加",
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

internal val logoutConfirmText: @Composable RowScope.() -> Unit = { Text("退出") }

/**
 * logoutCancelText, cancelAccountCancelText and cancelText have identical content but are separate
 * instances, so changing one label leaves the others as they are.
 */
internal val cancelAccountCancelText: @Composable RowScope.() -> Unit = { Text("取消") }

internal val cancelAccountTitleText: @Composable () -> Unit = { Text("注销账号") }

internal val logoutTitleText: @Composable () -> Unit = { Text("退出登录") }

internal val cancelAccountWarningText: @Composable () -> Unit = { Text("注销后，当前账号下的车辆以及油耗、花费数据将全部删除，且不可恢复。") }

internal val addCarButtonContent: @Composable RowScope.() -> Unit = {
    Text("添加车辆", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
}

internal val cancelText: @Composable RowScope.() -> Unit = { Text("取消") }

internal val logoutWarningText: @Composable () -> Unit = { Text("退出后,本机仍会保留本地数据,但云端同步会暂停。") }
