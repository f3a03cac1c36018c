/*
 * Shows the Me tab from ProfileViewModel: a spinner, an error page with retry, or a scrolling
 * column. The top of that column depends on login, and below it come a card of entry rows and,
 * when logged in, the logout and cancel-account actions. The view model is refreshed on every
 * resume. Its one-off messages, the avatar upload result and the support notice all go to one
 * SnackbarHostState. LoggedInSection reads separate flags for avatar upload, WeChat unbinding and
 * account cancelling, so those controls can spin or disable without a new screen state. Each
 * dialog or sheet is driven by a saveable boolean in the composable that shows it.
 */
package cn.belvatia.gallon.ui.profile

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.NavKey
import coil3.compose.AsyncImage
import kotlinx.coroutines.launch

import cn.belvatia.gallon.AddCar
import cn.belvatia.gallon.CarDetailRoute
import cn.belvatia.gallon.Login
import cn.belvatia.gallon.data.client.AndroidWeChatClient
import cn.belvatia.gallon.data.client.WeChatConfig
import cn.belvatia.gallon.data.model.ProfileBundle
import cn.belvatia.gallon.data.model.profileEnergyTagText
import cn.belvatia.gallon.ui.components.GallonCard
import cn.belvatia.gallon.ui.components.GallonDivider
import cn.belvatia.gallon.ui.components.GallonMessageState
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.components.gallonGreenLight
import cn.belvatia.gallon.ui.components.gallonMute

/**
 * 「我的」：登录态下是头像、昵称、微信绑定、数据概览与车辆列表；未登录时是登录引导。
 * 两种状态下都有反馈、在线沟通、常见问题、关于与协议入口。
 */
@Composable
fun ProfileScreen(
    modifier: Modifier = Modifier,
    onNavigate: (NavKey) -> Unit,
    onOpenAbout: () -> Unit,
    onOpenContact: () -> Unit,
    onOpenUserAgreement: () -> Unit,
    onOpenPrivacyPolicy: () -> Unit,
    viewModel: ProfileViewModel = viewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    // One remembered host queues snackbars from every source, so messages show one after another
    // instead of overlapping.
    val snackbarHostState = remember { SnackbarHostState() }
    // Coroutines launched in this scope are cancelled when ProfileScreen leaves composition.
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the feedback sheet open across configuration changes.
    var showFeedback by rememberSaveable { mutableStateOf(false) }

    // Keyed on Unit, the collector starts once and runs for as long as the screen is composed; it
    // is not restarted on recomposition.
    LaunchedEffect(Unit) { viewModel.messages.collect(SnackbarMessageCollector(snackbarHostState)) }
    // The block runs on each ON_RESUME, so coming back from login, adding a car or car detail
    // reloads the profile.
    LifecycleResumeEffect(Unit) {
        viewModel.refresh()
        // LifecycleResumeEffect requires its block to end with a pause-effect result, built here
        // from the effect scope.
        ProfileLifecycleEffectResult(this)
    }

    // The Box lets the snackbar host overlay the content at the bottom instead of taking space in
    // the column.
    Box(modifier) {
        when (val s = state) {
            ProfileUiState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
            is ProfileUiState.Error -> GallonMessageState(
                title = "加载失败",
                body = s.message,
                actionLabel = "重试",
                onAction = viewModel::retry,
            )
            is ProfileUiState.Success -> Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Both branches lead to login when logged out. Only the logged-in branch passes
                // the snackbar host, which the avatar upload uses.
                if (s.isLogin) {
                    LoggedInSection(s.userInfo, viewModel, snackbarHostState, onNavigate)
                } else {
                    ProfileLoggedOutHero(onLogin = { onNavigate(Login) })
                    Button(onClick = { onNavigate(Login) }, modifier = Modifier.fillMaxWidth(), content = loginToSyncButtonContent)
                }
                GallonCard(Modifier.fillMaxWidth()) {
                    EntryRow("意见反馈") { showFeedback = true }
                    GallonDivider()
                    // openCustomerService reports whether it could open the chat. Only on false
                    // does a notice go to the snackbar, launched in the scope so the click returns
                    // at once.
                    EntryRow("在线沟通") {
                        val opened = AndroidWeChatClient.openCustomerService(
                            WeChatConfig.WORK_CORP_ID,
                            WeChatConfig.CUSTOMER_SERVICE_URL,
                        )
                        if (!opened) scope.launch { OnlineSupportNotice(snackbarHostState).show() }
                    }
                    GallonDivider()
                    EntryRow("常见问题", onOpenContact)
                    GallonDivider()
                    EntryRow("关于加仑", onOpenAbout)
                    GallonDivider()
                    EntryRow("用户服务协议", onOpenUserAgreement)
                    GallonDivider()
                    EntryRow("隐私政策", onOpenPrivacyPolicy)
                }
                // The account actions come after the entry card and only for a logged-in user.
                if (s.isLogin) AccountActions(viewModel)
            }
        }
        // Placed after the content in the Box, the host draws on top of it.
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
    }

    // The sheet sits outside the Box, and both submit and dismiss clear the flag that shows it.
    if (showFeedback) {
        FeedbackSheet(onSubmitted = { showFeedback = false }, onDismiss = { showFeedback = false })
    }
}

/**
 * Shows the logged-in header: avatar upload, nickname editing, WeChat binding, data overview and
 * the car list. It reads the upload and unbinding flags from their own flows, not from the screen
 * state.
 */
@Composable
private fun LoggedInSection(
    info: ProfileBundle,
    viewModel: ProfileViewModel,
    snackbarHostState: SnackbarHostState,
    onNavigate: (NavKey) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val uploading by viewModel.avatarUploading.collectAsState()
    var editingNickname by rememberSaveable { mutableStateOf(false) }
    // A cancelled pick gives a null uri, and nothing happens. A picked uri is uploaded in this
    // composable's scope, with results reported to the shared snackbar host.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { AvatarUpload(viewModel, snackbarHostState, context, uri).upload() }
    }
    val user = info.user

    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        Box(
            modifier = Modifier.size(72.dp).clip(CircleShape).background(gallonGreenLight).clickable {
                picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
            contentAlignment = Alignment.Center,
        ) {
            AsyncImage(
                model = user.imgurl,
                contentDescription = "头像",
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
            // While uploading, the spinner is drawn over the current avatar rather than replacing
            // it.
            if (uploading) CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
        }
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // A null or blank nickname shows "设置昵称". In either case, tapping the text opens the
            // edit dialog.
            Text(
                user.nickname?.takeIf { it.isNotBlank() } ?: "设置昵称",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickable { editingNickname = true },
            )
            user.phone?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = gallonMute) }
        }
    }

    // When WeChat is bound, the unbind button is disabled while unbinding runs. When it is not
    // bound, the whole card is one bind action.
    if (user.boundWechat) {
        // This flow is collected only while the bound card is shown.
        val unbinding by viewModel.unbindingWechat.collectAsState()
        GallonCard(Modifier.fillMaxWidth()) {
            Row(Modifier.padding(horizontal = 14.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("微信已绑定", modifier = Modifier.weight(1f), style = MaterialTheme.typography.labelLarge)
                TextButton(onClick = viewModel::unbindWechat, enabled = !unbinding) { Text("解绑") }
            }
        }
    } else {
        Surface(
            onClick = viewModel::bindWechat,
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.surfaceContainerLowest,
            modifier = Modifier.fillMaxWidth(),
            content = wechatUnboundCardContent,
        )
    }

    ProfileDataOverviewSection(carsSummary = info.carsSummary, dataSummary = info.dataSummary)

    Row(verticalAlignment = Alignment.CenterVertically) {
        ProfileSectionHeader("我的车辆", Modifier.weight(1f))
        Surface(onClick = { onNavigate(AddCar) }, shape = CircleShape, content = addCarChipContent)
    }
    // With no cars, a full-width add button is shown as well as the header chip, and both go to
    // AddCar.
    if (info.cars.isEmpty()) {
        OutlinedButton(onClick = { onNavigate(AddCar) }, modifier = Modifier.fillMaxWidth(), content = addCarButtonContent)
    } else {
        GallonCard(Modifier.fillMaxWidth()) {
            // A divider goes before every row except the first, so n cars get n − 1 dividers.
            info.cars.forEachIndexed { index, car ->
                if (index > 0) GallonDivider()
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onNavigate(CarDetailRoute(car.id)) }.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(car.carShowName.orEmpty(), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                    Text(car.profileEnergyTagText, style = MaterialTheme.typography.labelSmall, color = gallonBody)
                }
            }
        }
    }

    // The dialog starts from the current nickname, or empty when there is none. Confirming sends
    // the new name and closes the dialog in the same click.
    if (editingNickname) {
        NicknameEditDialog(
            initial = user.nickname.orEmpty(),
            onConfirm = {
                viewModel.setNickname(it)
                editingNickname = false
            },
            onDismiss = { editingNickname = false },
        )
    }
}

/**
 * A full-width tappable row. The padding comes after clickable, so the whole padded area responds
 * to taps.
 */
@Composable
private fun EntryRow(title: String, onClick: () -> Unit) {
    Text(
        title,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp),
        style = MaterialTheme.typography.bodyLarge,
    )
}

/** 退出登录与注销账号，各自先确认。 */
@Composable
private fun AccountActions(viewModel: ProfileViewModel) {
    // accountCancelling disables the cancel-account button while a request runs, so it cannot be
    // sent twice.
    val cancelling by viewModel.accountCancelling.collectAsState()
    var confirmLogout by rememberSaveable { mutableStateOf(false) }
    var confirmCancel by rememberSaveable { mutableStateOf(false) }
    OutlinedButton(onClick = { confirmLogout = true }, modifier = Modifier.fillMaxWidth(), content = logoutButtonContent)
    TextButton(onClick = { confirmCancel = true }, enabled = !cancelling, modifier = Modifier.fillMaxWidth(), content = cancelAccountButtonContent)
    // Each button only raises its flag; logout or cancellation runs after the dialog's confirm,
    // which closes the dialog first.
    if (confirmLogout) {
        AlertDialog(
            onDismissRequest = { confirmLogout = false },
            title = logoutTitleText,
            text = logoutWarningText,
            confirmButton = {
                TextButton(onClick = { confirmLogout = false; viewModel.logout() }, content = logoutConfirmText)
            },
            dismissButton = { TextButton(onClick = { confirmLogout = false }, content = logoutCancelText) },
        )
    }
    if (confirmCancel) {
        AlertDialog(
            onDismissRequest = { confirmCancel = false },
            title = cancelAccountTitleText,
            text = cancelAccountWarningText,
            confirmButton = {
                TextButton(onClick = { confirmCancel = false; viewModel.cancelAccount() }) {
                    // The confirm label uses the error colour to mark cancellation as the
                    // destructive choice.
                    Text("确认注销", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = { confirmCancel = false }, content = cancelAccountCancelText) },
        )
    }
}
