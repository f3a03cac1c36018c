/*
 * A stateless composable that draws the signed-out profile header: an avatar row with a status
 * label, a local-storage notice and a login button, with every tap forwarded to the caller's
 * onLogin and no navigation or state handled here.
 */
package cn.belvatia.gallon.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.belvatia.gallon.ui.components.GallonSpacing
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.components.gallonInk
import cn.belvatia.gallon.ui.components.gallonMute

/** 未登录时的个人页头部：头像和按钮都触发登录；未登录数据仅保存在本机。 */
@Composable
fun ProfileLoggedOutHero(onLogin: () -> Unit) {
    // Fills the width with a medium top inset and large gaps between the avatar row, the notice
    // and the button; start alignment leaves the button at its content width instead of stretching
    // it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = GallonSpacing.md),
        verticalArrangement = Arrangement.spacedBy(GallonSpacing.lg),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(GallonSpacing.lg)) {
            // The clip comes before background and clickable, so the fill and the press ripple are
            // both drawn inside the 72dp circle around the 36dp icon.
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surfaceContainerLowest)
                    .clickable(onClick = onLogin),
                contentAlignment = Alignment.Center,
            ) {
                // The clickable Box merges its child semantics, so this description becomes the
                // accessibility label of the avatar tap target.
                Icon(
                    imageVector = Icons.Filled.AccountCircle,
                    contentDescription = "登录",
                    modifier = Modifier.size(36.dp),
                    tint = MaterialTheme.colorScheme.onSurface,
                )
            }
            // Stacks the small muted label above the semibold status headline with a fixed 6dp gap
            // rather than a spacing token.
            Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                Text(text = "开始使用", color = gallonMute, style = MaterialTheme.typography.labelSmall)
                Text(
                    text = "未登录",
                    color = gallonInk,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // The notice sits outside the avatar row, so it spans the full column width under both the
        // avatar and the labels.
        Text(
            text = "未登录的数据仅保存在本机，登录后即可同步。",
            color = gallonBody,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Uses the small theme shape and extra-large horizontal padding with 14dp vertical
        // padding, overriding the default button padding.
        Button(
            onClick = onLogin,
            shape = MaterialTheme.shapes.small,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
            ),
            contentPadding = PaddingValues(horizontal = GallonSpacing.xl, vertical = 14.dp),
        ) {
            Text("登录", fontWeight = FontWeight.SemiBold)
        }
    }
}
