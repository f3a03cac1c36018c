package cn.belvatia.gallon.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * ProfileLoggedOutHero 中不捕获外部状态的 Composable lambda 单例。
 */
internal val loginGallonButtonContent: @Composable RowScope.() -> Unit = {
    Text("登录 Gallon", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.labelLarge)
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowForward,
        contentDescription = null,
        modifier = Modifier
            .padding(start = 10.dp)
            .size(16.dp),
    )
}
