/*
 * Renders the phone-login stage as a scrollable column that shows either the phone-entry substage
 * or the code-entry substage, chosen by state.didSendCode. All displayed data comes from
 * LoginUiState, and every user action goes back up through the callbacks. Beyond a FocusRequester
 * and scroll state, these composables keep no login state of their own. PhoneFormSection creates
 * the focus requester and passes it to PhoneField, where it is attached. A LaunchedEffect then
 * uses it to focus the field and raise the keyboard. The same onSendCode callback serves both the
 * first send and the resend button.
 */
package cn.belvatia.gallon.ui.login

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.belvatia.gallon.ui.components.gallonCanvas
import cn.belvatia.gallon.ui.components.gallonHairline
import cn.belvatia.gallon.ui.components.gallonInk
import cn.belvatia.gallon.ui.components.gallonMute

/**
 * The phone stage: the phone field, then the OTP block.
 */
@Composable
fun PhoneFormSection(
    state: LoginUiState,
    onPhoneChange: (String) -> Unit,
    onCodeChange: (String) -> Unit,
    onSendCode: () -> Unit,
    onLogin: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Auto-focus the phone TextField and show the keyboard whenever the
    // send-code flag changes and the phone substage is showing.
    val phoneFocusRequester = remember { FocusRequester() }
    // The controller can be null when no software keyboard controller is available, which is why
    // show() is called with a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    // Keyed on didSendCode, so the effect runs on first composition and again each time the flag
    // flips, for example back to false. It does not rerun when the phone text changes.
    LaunchedEffect(state.didSendCode) {
        // Only fire when phone substage is showing AND user hasn't started
        // typing yet.
        if (!state.didSendCode && state.phone.isBlank()) {
            // The didSendCode check also ensures the requester is only used while PhoneField,
            // which attaches it, is in the composition. Compose throws if requestFocus is called
            // on a requester attached to nothing.
            phoneFocusRequester.requestFocus()
            keyboardController?.show()
        }
    }

    // imePadding comes before verticalScroll so the content shrinks above the keyboard and can
    // still scroll. Both substages emit their children straight into this Column, so each of those
    // children gets the 18dp spacing.
    Column(
        modifier = modifier
            .fillMaxSize()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp)
            .padding(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Only one substage is composed at a time, so switching removes the other substage's UI
        // from the composition.
        if (!state.didSendCode) {
            // The phone field and the Send Code button
            PhoneSubstage(
                state = state,
                onPhoneChange = onPhoneChange,
                onSendCode = onSendCode,
                requester = phoneFocusRequester,
            )
        } else {
            // The OTP entry and the Login button
            OtpSubstage(
                state = state,
                onCodeChange = onCodeChange,
                onSendCode = onSendCode,
                onLogin = onLogin,
            )
        }
    }
}

/**
 * Lays out the phone field above the send button and forwards the send-button flags from the state
 * unchanged.
 */
@Composable
private fun PhoneSubstage(
    state: LoginUiState,
    onPhoneChange: (String) -> Unit,
    onSendCode: () -> Unit,
    requester: FocusRequester,
) {
    PhoneField(
        phone = state.phone,
        onPhoneChange = onPhoneChange,
        requester = requester,
    )
    SendCodeButton(
        isPhoneValid = state.isPhoneValid,
        isCodeInFlight = state.isCodeInFlight,
        onSendCode = onSendCode,
    )
}

@Composable
private fun PhoneField(
    phone: String,
    onPhoneChange: (String) -> Unit,
    requester: FocusRequester,
) {
    // The same style is used for the typed text and the "+86" prefix so that both share weight and
    // line height.
    val style: TextStyle = MaterialTheme.typography.bodyLarge.copy(
        fontWeight = FontWeight.Medium,
        lineHeight = 24.sp,
    )
    // Input is passed to onPhoneChange unfiltered. Any digit filtering or length limit has to
    // happen where the state is updated.
    OutlinedTextField(
        value = phone,
        onValueChange = onPhoneChange,
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(requester)
            .height(56.dp),
        textStyle = style,
        placeholder = { Text("请输入手机号") },
        prefix = {
            Row(
                modifier = Modifier.height(24.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The country code is only drawn as a prefix. The field value, and therefore
                // state.phone, holds just the local number.
                Text("+86", color = gallonMute, style = style)
                // A 1dp by 16dp vertical divider between the prefix and the typed number.
                Box(
                    Modifier
                        .width(1.dp)
                        .height(16.dp)
                        .background(gallonHairline),
                )
            }
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        singleLine = true,
        shape = MaterialTheme.shapes.medium,
        colors = phoneTextFieldColors(),
    )
}

@Composable
private fun SendCodeButton(
    isPhoneValid: Boolean,
    isCodeInFlight: Boolean,
    onSendCode: () -> Unit,
) {
    // The button is enabled only when the phone is valid and no send request is running. A
    // disabled button with a valid phone can only mean a request is in flight, so it keeps primary
    // colours behind the spinner. An invalid phone greys it out with surfaceVariant.
    Button(
        onClick = onSendCode,
        enabled = isPhoneValid && !isCodeInFlight,
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        shape = MaterialTheme.shapes.medium,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary,
            disabledContainerColor = if (isPhoneValid)
                MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.surfaceVariant,
            disabledContentColor = if (isPhoneValid)
                MaterialTheme.colorScheme.onPrimary
            else MaterialTheme.colorScheme.onSurfaceVariant,
        ),
    ) {
        // The spinner and spacer sit in the button's row before the label, which switches to its
        // in-flight text at the same time.
        if (isCodeInFlight) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = MaterialTheme.colorScheme.onPrimary,
            )
            Spacer(Modifier.size(8.dp))
        }
        Text(if (isCodeInFlight) "发送中…" else "获取验证码")
    }
}

@Composable
private fun OtpSubstage(
    state: LoginUiState,
    onCodeChange: (String) -> Unit,
    onSendCode: () -> Unit,
    onLogin: () -> Unit,
) {
    // The number is masked by maskPhone before display.
    Text(
        "验证码已发送至 +86 ${maskPhone(state.phone)}",
        modifier = Modifier.fillMaxWidth(),
        color = gallonMute,
        style = MaterialTheme.typography.bodyMedium,
    )
    OtpInput(
        code = state.code,
        onCodeChange = onCodeChange,
        modifier = Modifier.fillMaxWidth(),
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Resend is enabled only once the countdown has reached exactly 0 and no send is running.
        // While counting, the label shows the remaining seconds; for example, 42 gives "(42s)". A
        // negative countdown leaves the button disabled and shows the plain label.
        TextButton(
            onClick = onSendCode,
            enabled = state.codeResendCountdown == 0 && !state.isCodeInFlight,
            colors = ButtonDefaults.textButtonColors(
                contentColor = MaterialTheme.colorScheme.primary,
                disabledContentColor = gallonMute,
            ),
        ) {
            Text(
                if (state.codeResendCountdown > 0)
                    "重新发送 (${state.codeResendCountdown}s)"
                else "重新发送",
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
    // The login button is given the whole state because both its enabled flag and its in-flight
    // flag decide how it looks.
    LoginButton(
        state = state,
        onLogin = onLogin,
    )
    // Together with the column's 18dp spacing, this leaves extra space below the login button.
    Spacer(Modifier.height(8.dp))
}

@Composable
private fun LoginButton(
    state: LoginUiState,
    onLogin: () -> Unit,
) {
    // Disabled colours apply only when isLoginEnabled is false, so in practice they stay primary
    // exactly while isLoginInFlight is true. That keeps the spinner on the normal button colour;
    // otherwise the disabled button turns surfaceVariant.
    Button(
        onClick = onLogin,
        enabled = state.isLoginEnabled,
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        shape = MaterialTheme.shapes.medium,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary,
            disabledContainerColor = if (state.isLoginEnabled || state.isLoginInFlight)
                MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.surfaceVariant,
            disabledContentColor = if (state.isLoginEnabled || state.isLoginInFlight)
                MaterialTheme.colorScheme.onPrimary
            else MaterialTheme.colorScheme.onSurfaceVariant,
        ),
    ) {
        // Same spinner layout as the send button, driven by isLoginInFlight instead.
        if (state.isLoginInFlight) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = MaterialTheme.colorScheme.onPrimary,
            )
            Spacer(Modifier.size(8.dp))
        }
        Text(if (state.isLoginInFlight) "登录中…" else "登录")
    }
}

/**
 * Uses the fixed gallon colours rather than the theme's colour scheme. The border switches from
 * the hairline colour to ink when the field is focused.
 */
@Composable
private fun phoneTextFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = gallonInk,
    unfocusedTextColor = gallonInk,
    focusedContainerColor = gallonCanvas,
    unfocusedContainerColor = gallonCanvas,
    cursorColor = gallonInk,
    focusedBorderColor = gallonInk,
    unfocusedBorderColor = gallonHairline,
    focusedPlaceholderColor = gallonMute,
    unfocusedPlaceholderColor = gallonMute,
)

/**
 * Masks only 11-character input, for example "12345678901" becomes "123 **** 8901". Any other
 * length, including blank, is returned unchanged.
 */
private fun maskPhone(phone: String): String {
    if (phone.length != 11) return phone
    return "${phone.take(3)} **** ${phone.takeLast(4)}"
}
