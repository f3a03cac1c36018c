/*
 * Builds the app's main screen. It is a scaffold whose bottom bar switches between the home tab
 * and the expense tab, plus a modal bottom sheet that holds the profile screen. The current car
 * and the user are read from flows: the car's energy type picks the home tab's label and icon, and
 * the user's bindings decide whether to redirect once to the login page. Every move to a
 * destination outside the tabs goes through onNavigate, which this code only forwards. The tab,
 * sheet and login-prompt flags live in rememberSaveable state, so they survive configuration
 * changes.
 */
package cn.belvatia.gallon.ui.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.EvStation
import androidx.compose.material.icons.filled.LocalGasStation
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation3.runtime.NavKey

import cn.belvatia.gallon.AboutApp
import cn.belvatia.gallon.AddCar
import cn.belvatia.gallon.Login
import cn.belvatia.gallon.SupportFaq
import cn.belvatia.gallon.WebPage
import cn.belvatia.gallon.data.client.DefaultCarClient
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.manager.UserManager
import cn.belvatia.gallon.ui.expend.ExpendScreen
import cn.belvatia.gallon.ui.home.HomeScreen
import cn.belvatia.gallon.ui.profile.ProfileScreen

/**
 * 主页面（底部 Tab 导航）。
 *
 * @param modifier 外部 Modifier。
 * @param onNavigate 二级页面导航回调。
 */
@Composable
fun MainScreen(modifier: Modifier = Modifier, onNavigate: (NavKey) -> Unit = {}) {
    // The selected tab. Each tab click also sets showSheet to false, so the profile sheet never
    // stays open over a newly chosen tab.
    var tab by rememberSaveable { mutableStateOf(Tab.Home) }
    var showSheet by rememberSaveable { mutableStateOf(false) }
    // Makes the login redirect fire at most once while this saved state lives. If the user returns
    // from the login page still signed out, the effect sees true and does not navigate again.
    var didPromptLogin by rememberSaveable { mutableStateOf(false) }

    // 首页 Tab 的图标与文字跟随当前车辆能源类型切换
    val carClient = remember { DefaultCarClient() }
    // collectAsState recomposes the screen whenever the current car changes. A null car does not
    // count as electric, so the home tab then falls back to the fuel label and the gas-station
    // icon.
    val currentCar by carClient.currentCarFlow.collectAsState()
    val user by UserManager.userFlow.collectAsState()
    val isEv = currentCar?.energyType == EnergyType.ELECTRIC
    val homeTabLabel = if (isEv) "电耗" else "油耗"
    val homeTabIcon = if (isEv) Icons.Default.EvStation else Icons.Default.LocalGasStation

    // With skipPartiallyExpanded set to true, the sheet opens straight to full height instead of
    // stopping halfway.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // 每次登录状态变化或启动进入时：若未登录（无手机号也无微信绑定），跳转到登录页；返回后不再回到登录页。
    LaunchedEffect(user) {
        // For a null user both safe calls yield null, and null == true is false, so a missing user
        // counts as logged out. Either binding alone is enough to count as logged in.
        val isLoggedIn = user?.boundPhone == true || user?.boundWechat == true
        if (!didPromptLogin && !isLoggedIn) {
            // The flag is set before navigating, so later user emissions that are still logged
            // out, such as after a logout, do not redirect again.
            didPromptLogin = true
            onNavigate(Login)
        }
    }

    Scaffold(
        modifier = modifier,
        bottomBar = {
            NavigationBar(
                containerColor = MaterialTheme.colorScheme.surfaceContainerLowest,
                contentColor = MaterialTheme.colorScheme.onSurface
            ) {
                NavigationBarItem(
                    selected = tab == Tab.Home,
                    onClick = { tab = Tab.Home; showSheet = false },
                    icon = { Icon(homeTabIcon, contentDescription = homeTabLabel) },
                    label = { Text(homeTabLabel) },
                )
                NavigationBarItem(
                    selected = tab == Tab.Expend,
                    onClick = { tab = Tab.Expend; showSheet = false },
                    icon = { Icon(imageVector = Icons.Default.AddCircle, contentDescription = "消耗") },
                    label = { Text("消耗") },
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.Center
        ) {
            // Only the selected tab's screen is composed. Switching tabs removes the other screen
            // from composition, along with any state it keeps only through remember.
            when (tab) {
                Tab.Home -> {
                    // Login and add-car clicks map to fixed destinations, and any other navigation
                    // is passed through unchanged. Only the home screen is given a way to open the
                    // profile sheet.
                    HomeScreen(
                        onLoginClick = {
                            onNavigate(Login)
                        },
                        onAddCarClick = {
                            onNavigate(AddCar)
                        },
                        onNavigate = onNavigate,
                        onOpenProfile = { showSheet = true },
                    )
                }
                Tab.Expend -> {
                    ExpendScreen(
                        onLoginClick = { onNavigate(Login) },
                        onAddCarClick = { onNavigate(AddCar) },
                        onNavigate = onNavigate
                    )
                }
            }
        }
    }

    if (showSheet) {
        // Because sheetGesturesEnabled is false, the sheet cannot be dragged closed. It closes
        // through onDismissRequest or when a tab is clicked, and either path clears showSheet,
        // which removes it from composition.
        ModalBottomSheet(
            onDismissRequest = { showSheet = false },
            sheetState = sheetState,
            sheetGesturesEnabled = false,
            containerColor = MaterialTheme.colorScheme.background,
        ) {
            // 我的资料弹窗：宽度占满，高度占可用高度的 92%。
            ProfileScreen(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.92f),
                onNavigate = onNavigate,
                onOpenAbout = { onNavigate(AboutApp) },
                onOpenContact = { onNavigate(SupportFaq) },
                onOpenUserAgreement = { onNavigate(WebPage("用户服务协议", USER_AGREEMENT_URL)) },
                onOpenPrivacyPolicy = { onNavigate(WebPage("隐私政策", PRIVACY_POLICY_URL)) },
            )
        }
    }
}

/**
 * These pages open through the WebPage destination with fixed titles when the profile sheet's
 * privacy-policy and user-agreement entries are tapped.
 */
private const val PRIVACY_POLICY_URL = "https://m.carapp.example/privacy-policy.html"
private const val USER_AGREEMENT_URL = "https://static.carapp.example/user-agreement.html"
