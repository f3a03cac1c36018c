/*
 * Drives the full HomeScreen against a StubBackend, starting signed out each time. Each test logs
 * in through Fixtures when it needs a user, seeds cars and fills, renders the screen and waits for
 * a figure that only shows once the data has loaded. It then checks consumption, trend, price,
 * comparison, forecast and range text. Clicks are recorded in `opened`, the car switch is read
 * back through DefaultCarClient, share output is found through Robolectric's started-activity
 * record, and `backend.outage` forces a load failure.
 */
package cn.belvatia.gallon.ui.home

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import cn.belvatia.gallon.AddFuel
import cn.belvatia.gallon.Fixtures
import cn.belvatia.gallon.FuelRecords
import cn.belvatia.gallon.data.client.DefaultCarClient
import cn.belvatia.gallon.data.model.CarItem
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.manager.UserManager
import cn.belvatia.gallon.stub.StubBackend
import cn.belvatia.gallon.theme.GallonTheme
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeScreenTest {
    @get:Rule
    val rule = createComposeRule()

    private val backend = StubBackend().start()
    /**
     * Strings from the four plain callbacks and keys from onNavigate go into one list, so a test
     * can check the order of every click.
     */
    private val opened = mutableListOf<Any>()

    @Before
    fun signedOut() = UserManager.logout()

    @After
    fun stop() = backend.stop()

    /**
     * Five fills over 200 days: 9.0, 8.0, 7.0 and 7.78 L/100km, the last three within three
     * months, where the average 7.59 is better than the 9.0 of the three months before.
     */
    private fun camry(): Int {
        // Consumption per fill is its litres over the distance since the previous fill: 36/400 ×
        // 100 = 9.00, 32/400 = 8.00, 28/400 = 7.00 and 35/450 = 7.78; the three-month average is
        // (8.00 + 7.00 + 7.78) / 3 = 7.59.
        val id = Fixtures.addCar("凯美瑞")
        Fixtures.addRefuel(id, 200, 500, 30.0)
        Fixtures.addRefuel(id, 150, 900, 36.0)
        Fixtures.addRefuel(id, 60, 1300, 32.0)
        Fixtures.addRefuel(id, 20, 1700, 28.0)
        Fixtures.addRefuel(id, 5, 2150, 35.0)
        return id
    }

    private fun show() = rule.setContent {
        GallonTheme {
            HomeScreen(
                onLoginClick = { opened += "login" },
                onAddCarClick = { opened += "addCar" },
                onNavigate = { opened += it },
                onOpenProfile = { opened += "profile" },
            )
        }
    }

    /**
     * The substring flag is passed through to hasText, so callers can match part of a label.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        rule.waitUntilAtLeastOneExists(hasText(text, substring), 15_000)

    @Test
    fun carWithRefuelsShowsConsumptionTrendsPriceAndComparison() {
        Fixtures.login(backend)
        val carId = camry()
        show()
        // 7.78 is the newest fill's consumption and appears only once the car's data has loaded.
        waitFor("7.78")
        rule.onNodeWithText("加油记录 · 3 次").assertExists()
        rule.onNodeWithText("趋好 ↓").assertExists()
        rule.onNodeWithText("最新 ¥7.50/L").assertExists()
        rule.onNodeWithText("近三个月").assertExists()
        rule.onNodeWithText("9.00 L/100km").assertExists()
        rule.onNodeWithText("7.59 L/100km").assertExists()
        rule.onNodeWithText("最近加油记录 · 5 次").assertExists()
        rule.onNodeWithText("记一笔加油").performScrollTo().performClick()
        rule.onNodeWithText("看完整加油明细").performScrollTo().performClick()
        // AddFuel carries the latest mileage, 2150; the two keys appear in the order of the
        // clicks.
        assertEquals(listOf(AddFuel(carId, 2150, EnergyType.OIL), FuelRecords(carId, EnergyType.OIL)), opened)
    }

    @Test
    fun changingTheRangeReloadsWithIt() {
        Fixtures.login(backend)
        camry()
        show()
        waitFor("加油记录 · 3 次")
        // The count rises from 3 to 4 once the range is widened to cover every fill.
        rule.onNodeWithText("全部").performScrollTo().performClick()
        waitFor("加油记录 · 4 次")
    }

    @Test
    fun switchingTheCarShowsItsFigures() {
        Fixtures.login(backend)
        val camry = camry()
        // Two fills 500 km apart at 40 L give 40/500 × 100 = 8.00, and two fills are too few for
        // the forecast.
        val wuling = Fixtures.addCar("五菱", model = 5101, initialMileage = 4000)
        Fixtures.addRefuel(wuling, 30, 5000, 40.0)
        Fixtures.addRefuel(wuling, 10, 5500, 40.0)
        // Making the Camry the current car fixes which car Home opens with, so the switch below
        // has a known starting point.
        DefaultCarClient().setCurrentCar(CarItem(id = camry))
        show()
        waitFor("7.78")
        // Tapping the current car's name opens the picker; the second tap chooses the other car.
        rule.onNodeWithText("凯美瑞").performClick()
        rule.onNodeWithText("五菱").performClick()
        waitFor("8.00")
        rule.onNodeWithText("7.78").assertDoesNotExist()
        rule.onNodeWithText("至少记录 3 次后才能预测").assertExists()
        // The choice is saved, not only shown: DefaultCarClient reports the new car.
        assertEquals(wuling, DefaultCarClient().currentCar()?.id)
    }

    @Test
    fun userWithoutCarIsOfferedToAddOne() {
        Fixtures.login(backend)
        show()
        waitFor("添加车辆")
        rule.onNodeWithText("添加车辆").performClick()
        assertEquals(listOf("addCar"), opened)
    }

    @Test
    fun forecastShowsOnceThereAreEnoughRefuels() {
        Fixtures.login(backend)
        camry()
        show()
        waitFor("加油预测")
        // The five Camry fills are enough for the forecast, which needs at least three.
        rule.onNodeWithText("再次加油", substring = true).assertExists()
        rule.onNodeWithText("预计花费 ¥", substring = true).assertExists()
    }

    @Test
    fun shareWritesTheCardAndOpensTheChooser() {
        Fixtures.login(backend)
        camry()
        show()
        waitFor("7.78")
        // Sharing writes the card as a PNG in the cache and starts a chooser wrapping a send
        // intent.
        rule.onNodeWithContentDescription("分享").performClick()
        val app = RuntimeEnvironment.getApplication()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The image reaches the chooser as a content URI from the app's FileProvider authority.
        assertEquals("${app.packageName}.fileprovider", uri.authority)
        assertTrue(File(app.cacheDir, "share/fuel-share-card.png").length() > 0)
    }

    @Test
    fun failedLoadOffersRetry() {
        Fixtures.login(backend)
        camry()
        // Paths in `outage` fail on the backend, so the profile request fails and the error view
        // shows; clearing the set first lets the retry succeed.
        backend.outage += "/v1/user/profile"
        show()
        waitFor("加载失败")
        backend.outage.clear()
        rule.onNodeWithText("重试").performClick()
        waitFor("7.78")
    }
}
