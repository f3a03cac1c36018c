/*
 * Builds the login landing column from a LoginUiState and five callbacks. It keeps no state of its
 * own, so the agreement tick, WeChat enablement and the in-flight spinner all come in as fields of
 * the state the caller passes. Taps only call the given lambdas, and the caller decides what each
 * one does.
 */
package cn.belvatia.gallon.ui.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cn.belvatia.gallon.R
import cn.belvatia.gallon.ui.components.gallonBody

/**
 * The landing stage: the app's name and icon, WeChat login, phone login and the
 * agreement row. WeChat is enabled by [LoginUiState.isWechatEnabled] and spins while in flight.
 */
@Composable
fun LoginHeroSection(
    state: LoginUiState,
    onWechatLogin: () -> Unit,
    onOpenPhoneForm: () -> Unit,
    onToggleAgreement: () -> Unit,
    onOpenTerms: () -> Unit,
    onOpenPrivacy: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, so it sizes the column; the padding is added on top of
    // it.
    Column(
        modifier = modifier.padding(horizontal = 24.dp).padding(bottom = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // This spacer and the one below share the free height equally, keeping the icon and titles
        // centred between the top and the buttons.
        Spacer(Modifier.weight(1f))
        Image(painterResource(R.drawable.ic_app_icon), contentDescription = null, modifier = Modifier.size(72.dp))
        Text("加仑油耗", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
        Text("油耗 · 花费 · 爱车记录", style = MaterialTheme.typography.bodyMedium, color = gallonBody)
        Spacer(Modifier.weight(1f))
        Button(
            onClick = onWechatLogin,
            enabled = state.isWechatEnabled,
            modifier = Modifier.fillMaxWidth().height(48.dp),
        ) {
            // While a WeChat login is in flight, the spinner takes the icon's slot. The label
            // stays, so the button keeps its width.
            if (state.isWechatInFlight) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = Color.White)
            } else {
                // Color.Unspecified keeps the drawable's own colours instead of tinting it with
                // the button's content colour.
                Icon(painterResource(R.drawable.ic_wechat), contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.Unspecified)
            }
            Text("微信登录", modifier = Modifier.padding(start = 8.dp))
        }
        // Phone login only opens the form. Nothing in this function checks hasAgreedToLegal before
        // calling onOpenPhoneForm.
        OutlinedButton(onClick = onOpenPhoneForm, modifier = Modifier.fillMaxWidth().height(48.dp)) {
            Text("手机号登录")
        }
        // The checkbox shows hasAgreedToLegal. A tap calls onToggleAgreement, and the new value
        // arrives only through the next state.
        LegalAgreementRow(
            checked = state.hasAgreedToLegal,
            onToggle = onToggleAgreement,
            onOpenTerms = onOpenTerms,
            onOpenPrivacy = onOpenPrivacy,
        )
    }
}
