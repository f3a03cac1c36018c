/*
 * Builds one back stack of NavKey values and shows the screen for its top entry through
 * NavDisplay, with one entry block per key type. The first entry is chosen once: Main if privacy
 * consent is already recorded, otherwise Welcome. Screens never change the stack themselves. They
 * get callbacks that push a key with add or pop the top with removeLastOrNull on the shared
 * backStack. A system back press at the Main root goes to onRootBack instead of popping. Saving an
 * edited fuel record also rewrites the matching detail entry lower in the stack, so going back
 * shows the updated record.
 */
package cn.belvatia.gallon

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay

import cn.belvatia.gallon.manager.UmengAnalytics
import cn.belvatia.gallon.ui.about.AboutAppScreen
import cn.belvatia.gallon.ui.addcar.AddCarScreen
import cn.belvatia.gallon.ui.addfuel.AddFuelScreen
import cn.belvatia.gallon.ui.cardetail.CarDetailScreen
import cn.belvatia.gallon.ui.expenserecords.ExpenseRecordsScreen
import cn.belvatia.gallon.ui.faq.SupportFaqScreen
import cn.belvatia.gallon.ui.fuelrecords.FuelRecordDetailScreen
import cn.belvatia.gallon.ui.fuelrecords.FuelRecordsScreen
import cn.belvatia.gallon.ui.login.LoginScreen
import cn.belvatia.gallon.ui.main.MainScreen
import cn.belvatia.gallon.ui.nationalrank.NationalRankScreen
import cn.belvatia.gallon.ui.web.MarkdownReaderScreen
import cn.belvatia.gallon.ui.web.WebViewScreen
import cn.belvatia.gallon.ui.welcome.WelcomeScreen

/**
 * Both the Welcome and Login screens open this address in a WebPage entry.
 */
private const val PRIVACY_POLICY_URL = "https://m.autoapp.example/policy-privacy2.html"

/**
 * 主导航图：包含欢迎页、主页、添加车辆、燃油记录、支出记录、关于应用等页面
 */
@Composable
fun MainNavigation(
    onRootBack: () -> Unit = {},
    onExitApp: () -> Unit = {},
) {
    // remember has no keys, so the consent check runs only on first composition; consent given
    // later does not change the start key.
    val startKey = remember<NavKey> {
        if (UmengAnalytics.hasPrivacyConsented()) Main else Welcome
    }
    // startKey is used only as the initial content; after that, the stack changes only through the
    // callbacks below.
    val backStack = rememberNavBackStack(startKey)
    // Examples: [Main] gives true; [Main, AddCar] gives false; [Welcome] gives false because its
    // only entry is not Main.
    val atRoot = backStack.size <= 1 && backStack.lastOrNull() == Main
    // When enabled, a back press goes to onRootBack rather than popping the stack's last entry.
    BackHandler(enabled = atRoot, onBack = { onRootBack() })
    NavDisplay(
        backStack = backStack,
        onBack = { backStack.removeLastOrNull() },
        entryProvider = entryProvider {
            entry<Welcome> {
                // onEnter stores consent first, then pops Welcome before pushing Main. The stack
                // becomes [Main], so back cannot return to Welcome and atRoot turns true. Terms
                // and privacy pages are pushed on top of Welcome, so back from them returns to it.
                WelcomeScreen(
                    onEnter = {
                        UmengAnalytics.markPrivacyConsentedAndInit()
                        backStack.removeLastOrNull()
                        backStack.add(Main)
                    },
                    onExitApp = onExitApp,
                    onOpenTerms = { backStack.add(MarkdownReader(title = "服务条款", assetPath = "legal/Terms.md")) },
                    onOpenPrivacy = { backStack.add(WebPage(title = "隐私政策", url = PRIVACY_POLICY_URL)) }
                )
            }
            entry<Main> {
                // Destinations are chosen by MainScreen; any key it passes is pushed as is.
                MainScreen(
                    modifier = Modifier,
                    onNavigate = { key -> backStack.add(key) }
                )
            }
            entry<Login> {
                // Success and back both pop Login, returning to whichever entry pushed it.
                LoginScreen(
                    onLoginSuccess = { backStack.removeLastOrNull() },
                    onBack = { backStack.removeLastOrNull() },
                    onOpenTerms = { backStack.add(MarkdownReader(title = "服务条款", assetPath = "legal/Terms.md")) },
                    onOpenPrivacy = { backStack.add(WebPage(title = "隐私政策", url = PRIVACY_POLICY_URL)) }
                )
            }
            entry<AddCar> {
                AddCarScreen(
                    onCancel = { backStack.removeLastOrNull() }
                )
            }
            // EditCar reuses AddCarScreen and passes the whole key as editCarKey; AddCar passes
            // none.
            entry<EditCar> { key ->
                AddCarScreen(
                    editCarKey = key,
                    onCancel = { backStack.removeLastOrNull() }
                )
            }
            // onEditCar and onNavigate both push the key supplied by the screen.
            entry<CarDetailRoute> { key ->
                CarDetailScreen(
                    carId = key.carId,
                    onBack = { backStack.removeLastOrNull() },
                    onBackToMain = { backStack.removeLastOrNull() },
                    onEditCar = { backStack.add(it) },
                    onNavigate = { backStack.add(it) }
                )
            }
            entry<NationalRank> { key ->
                NationalRankScreen(
                    carId = key.carId,
                    onClose = { backStack.removeLastOrNull() }
                )
            }
            entry<FuelRecords> { key ->
                FuelRecordsScreen(
                    carId = key.carId,
                    energyType = key.energyType,
                    onBack = { backStack.removeLastOrNull() },
                    onNavigate = { backStack.add(it) }
                )
            }
            // The record is rebuilt from the key. onEdit pushes an EditFuel key on top, so the
            // detail entry stays beneath it.
            entry<FuelRecordDetail> { key ->
                FuelRecordDetailScreen(
                    record = key.toFuelRecord(),
                    previousMileage = key.previousMileage,
                    onBack = { backStack.removeLastOrNull() },
                    onEdit = { record, prevMileage ->
                        backStack.add(record.toEditFuel(prevMileage))
                    },
                    onClose = { backStack.removeLastOrNull() }
                )
            }
            entry<AddFuel> { key ->
                AddFuelScreen(
                    carId = key.carId,
                    previousMileage = key.previousMileage,
                    energyType = key.energyType,
                    onCancel = { backStack.removeLastOrNull() }
                )
            }
            // The search runs from the top, for example [Main, FuelRecords,
            // FuelRecordDetail(recordId 7), EditFuel]. Saving record 7 finds index 2 and replaces
            // it. With no matching detail entry the index is -1 and the stack is untouched. This
            // callback does not pop EditFuel.
            entry<EditFuel> { key ->
                AddFuelScreen(
                    carId = key.carId,
                    previousMileage = key.previousMileage,
                    energyType = key.energyType,
                    editingRecord = key.toFuelRecord(),
                    onRecordUpdated = { record ->
                        val detailIndex = backStack.indexOfLast { item ->
                            item is FuelRecordDetail && item.recordId == record.id
                        }
                        if (detailIndex >= 0) {
                            // The replacement keeps the previousMileage this edit was opened with.
                            backStack[detailIndex] = record.toFuelRecordDetail(previousMileage = key.previousMileage)
                        }
                    },
                    onCancel = { backStack.removeLastOrNull() }
                )
            }
            entry<ExpenseRecords> { key ->
                ExpenseRecordsScreen(
                    carId = key.carId,
                    onBack = { backStack.removeLastOrNull() }
                )
            }
            entry<AboutApp> {
                AboutAppScreen(
                    onBack = { backStack.removeLastOrNull() }
                )
            }
            entry<SupportFaq> {
                SupportFaqScreen(
                    onBack = { backStack.removeLastOrNull() }
                )
            }
            // The title and asset path come from the pushed key; the Welcome and Login entries
            // push "legal/Terms.md".
            entry<MarkdownReader> { key ->
                MarkdownReaderScreen(
                    title = key.title,
                    assetPath = key.assetPath,
                    onBack = { backStack.removeLastOrNull() }
                )
            }
            // The title and URL come from the key, such as the privacy page pushed by the Welcome
            // and Login entries.
            entry<WebPage> { key ->
                WebViewScreen(
                    title = key.title,
                    url = key.url,
                    onBack = { backStack.removeLastOrNull() }
                )
            }
        }
    )
}
