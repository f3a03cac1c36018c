/*
 * Lays out the first-launch consent page: the app icon, a title, an explanation of the data the
 * app handles, links to the terms and privacy texts, and a disagree/agree button pair. The page
 * holds no state. Each tap goes straight to one of the four callbacks, so the caller decides what
 * agreeing or leaving does.
 */
package cn.belvatia.gallon.ui.welcome

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cn.belvatia.gallon.R
import cn.belvatia.gallon.ui.components.gallonBody

/**
 * First-launch privacy consent: the app does nothing else until the user agrees. The button
 * contents are the shared lambdas of [ComposableSingletonsWelcomeScreen].
 */
@Composable
fun WelcomeScreen(
    onEnter: () -> Unit,
    onExitApp: () -> Unit,
    onOpenTerms: () -> Unit,
    onOpenPrivacy: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().systemBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Together with the second weighted spacer, this splits the leftover height equally. That
        // centres the icon-to-links group in the space above the buttons and pins the buttons to
        // the bottom.
        Spacer(Modifier.weight(1f))
        Image(
            painter = painterResource(R.drawable.ic_app_icon),
            contentDescription = null,
            modifier = Modifier.size(72.dp).align(Alignment.CenterHorizontally),
        )
        Text(
            "欢迎使用加仑油耗",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )
        // The body is a single string built by concatenation; its colour comes from gallonBody
        // rather than the theme.
        Text(
            "加仑油耗帮你记录每一次加油、充电与养车花费，并计算油耗与花费趋势。" +
                "为提供这些服务，我们需要在你同意后处理账号、车辆与记录数据，" +
                "并使用统计服务改进产品。请阅读并同意以下协议后开始使用。",
            style = MaterialTheme.typography.bodyMedium,
            color = gallonBody,
        )
        // Each link is plain Text made clickable, so it carries no button role; tests find it by
        // its text.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                "《服务条款》",
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.clickable(onClick = onOpenTerms),
            )
            Text(
                "《隐私政策》",
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.clickable(onClick = onOpenPrivacy),
            )
        }
        Spacer(Modifier.weight(1f))
        // weight(1f) on both buttons gives each half of the row, less the 12dp gap.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Disagreeing calls onExitApp; the button below calls onEnter.
            OutlinedButton(
                onClick = onExitApp,
                modifier = Modifier.weight(1f),
                content = ComposableSingletonsWelcomeScreen.disagreeText,
            )
            Button(
                onClick = onEnter,
                modifier = Modifier.weight(1f),
                content = ComposableSingletonsWelcomeScreen.agreeText,
            )
        }
    }
}
