/*
 * Renders the login screen as a Scaffold whose body switches between a hero stage and a phone-form
 * stage according to the view model's uiState, plus an agreement row with a checkbox and two
 * tappable links. State flows one way, from uiState into the top bar title, the navigation icon
 * and the chosen section. User actions flow back as view model method references. One-shot events
 * from viewModel.events become snackbars or a call to onLoginSuccess.
 */
package cn.belvatia.gallon.ui.login

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.belvatia.gallon.ui.components.gallonHairlineSoft
import cn.belvatia.gallon.ui.components.gallonMute

/**
 * 登录页入口 UI。
 * 顶部 [TopAppBar]：
 * - 落地态下，navigationIcon 是 X（关闭登录页）。
 * - 表单态下，navigationIcon 替换为返回箭头（回到落地态），onBack 也是同一动作。
 *
 * 表单态额外启用 [BackHandler]：系统返回手势在表单态下回到落地态。
 *
 * 布局：
 * - 落地态（[LoginUiState.Stage.Hero]）：由 [LoginHeroSection] 接管，占满 Scaffold 内容区。
 * - 表单态（[LoginUiState.Stage.PhoneForm]）：由 [PhoneFormSection] 接管，占满 Scaffold 内容区。
 */
@Composable
fun LoginScreen(
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onLoginSuccess: () -> Unit = {},
    onOpenTerms: () -> Unit = {},
    onOpenPrivacy: () -> Unit = {},
    viewModel: LoginViewModel = viewModel(),
) {
    // collectAsState with no initial value needs a StateFlow, so state always holds the latest
    // value and each emission recomposes whatever reads it.
    val state by viewModel.uiState.collectAsState()
    // Remembered so the same host, and any snackbar it is showing, survives the recompositions
    // that each state change triggers.
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on Unit, so the collector starts once and survives recompositions. Only the onLoginSuccess
    // from the first composition is ever called.
    LaunchedEffect(Unit) {
        // showSnackbar suspends until the snackbar is dismissed, so later events wait in the flow
        // until the current message is gone. A LoggedIn event sent during that time is handled
        // only after the snackbar closes.
        viewModel.events.collect { event ->
            when (event) {
                is LoginEvent.Message -> snackbarHostState.showSnackbar(event.text)
                // The screen only reports success upward. Leaving the login screen is left to
                // whatever the host passes as onLoginSuccess.
                LoginEvent.LoggedIn -> onLoginSuccess()
            }
        }
    }

    // Drives the back handler, the title and the navigation icon. The body below switches on
    // state.stage directly.
    val isPhoneForm = state.stage == LoginUiState.Stage.PhoneForm
    // Enabled only in the phone form. In the Hero stage, system back passes to the next handler,
    // so leaving the screen is left to the host rather than onBack.
    BackHandler(enabled = isPhoneForm) { viewModel.backToHero() }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        when {
                            // The Hero stage has no title. In the form, didSendCode picks the
                            // text: false shows "手机号登录", and true, after a code has been sent,
                            // shows "输入验证码".
                            !isPhoneForm -> ""
                            state.didSendCode -> "输入验证码"
                            else -> "手机号登录"
                        },
                    )
                },
                navigationIcon = {
                    if (isPhoneForm) {
                        // Same action as the BackHandler, so the arrow and the system back gesture
                        // both return the form to Hero.
                        IconButton(onClick = viewModel::backToHero) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                        }
                    } else {
                        // The order of modifiers matters. The 12dp start padding sits outside the
                        // 40dp box, and clip comes before background, so only that box is filled
                        // and it is drawn as a circle. Swapping clip and background would paint a
                        // square.
                        IconButton(
                            onClick = onBack,
                            modifier = Modifier
                                .padding(start = 12.dp)
                                .size(40.dp)
                                .clip(CircleShape)
                                .background(gallonHairlineSoft),
                        ) {
                            Icon(Icons.Default.Close, contentDescription = "关闭")
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    navigationIconContentColor = MaterialTheme.colorScheme.onBackground,
                    titleContentColor = MaterialTheme.colorScheme.onBackground,
                ),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        when (state.stage) {
            // Both branches pad by innerPadding, so their content starts below the top bar and
            // stays clear of the snackbar area.
            LoginUiState.Stage.Hero -> LoginHeroSection(
                state = state,
                onWechatLogin = viewModel::wechatLogin,
                onOpenPhoneForm = viewModel::openPhoneForm,
                onToggleAgreement = viewModel::onAgreementToggle,
                onOpenTerms = onOpenTerms,
                onOpenPrivacy = onOpenPrivacy,
                modifier = Modifier.fillMaxSize().padding(innerPadding),
            )
            // Typing, sending the code and logging in all go to the view model. The section only
            // renders what state reports back.
            LoginUiState.Stage.PhoneForm -> PhoneFormSection(
                state = state,
                onPhoneChange = viewModel::onPhoneChange,
                onCodeChange = viewModel::onCodeChange,
                onSendCode = viewModel::sendCode,
                onLogin = viewModel::login,
                // 表单态占满 Scaffold 内容区。
                modifier = Modifier.fillMaxSize().padding(innerPadding),
            )
        }
    }
}

/**
 * 协议勾选行：[□ 我已阅读并同意《服务条款》和《隐私政策》]。
 *
 * 开关交给内联 [Checkbox]，勾选/取消触发的是 [onToggle]；两个链接分别触发 [onOpenTerms] / [onOpenPrivacy]。
 */
@Composable
fun LegalAgreementRow(
    checked: Boolean,
    onToggle: () -> Unit,
    onOpenTerms: () -> Unit,
    onOpenPrivacy: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Checkbox passes the new checked value, but the lambda drops it and calls onToggle. The row
    // therefore asks the owner to flip the value instead of setting it, and what it shows is
    // whatever checked the caller passes next. Keyed on onToggle, the wrapper is rebuilt only when
    // that callback's identity changes.
    val onCheckedChange = remember(onToggle) { { _: Boolean -> onToggle() } }
    // Remembered per callback, so the link annotations built below get the same listener objects
    // across recompositions unless the callbacks change.
    val termsLinkListener = remember(onOpenTerms) { LinkInteractionListener { onOpenTerms() } }
    val privacyLinkListener = remember(onOpenPrivacy) { LinkInteractionListener { onOpenPrivacy() } }
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.size(22.dp),
            colors = CheckboxDefaults.colors(
                checkedColor = MaterialTheme.colorScheme.primary,
                uncheckedColor = gallonMute,
                checkmarkColor = MaterialTheme.colorScheme.onPrimary,
            ),
        )
        // Both links share this primary-colored style, while the surrounding text takes gallonMute
        // from the Text's color.
        val linkStyles = TextLinkStyles(SpanStyle(color = MaterialTheme.colorScheme.primary))
        Text(
            text = buildAnnotatedString {
                append("我已阅读并同意 ")
                // A Clickable annotation calls its listener on tap instead of opening a URL. The
                // tags only tell the two spans apart.
                withLink(
                    LinkAnnotation.Clickable(
                        tag = "terms",
                        styles = linkStyles,
                        linkInteractionListener = termsLinkListener,
                    ),
                ) { append("《服务条款》") }
                append(" 和 ")
                // The privacy span mirrors the terms span. Only its tag, text and listener differ,
                // so tapping either title runs its own callback.
                withLink(
                    LinkAnnotation.Clickable(
                        tag = "privacy",
                        styles = linkStyles,
                        linkInteractionListener = privacyLinkListener,
                    ),
                ) { append("《隐私政策》") }
            },
            modifier = Modifier.weight(1f),
            color = gallonMute,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
