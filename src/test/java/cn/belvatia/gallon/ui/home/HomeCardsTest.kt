/*
 * Renders single Home cards from hand-built model values, with no backend, to pin down the
 * thresholds and formatting behind trend labels, comparison arrows, overview figures and the price
 * chart. `records` turns consumption values into records one day apart, oldest first, and each
 * test asserts on visible text or, for the chart, compares captured pixels.
 */
package cn.belvatia.gallon.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import cn.belvatia.gallon.data.model.ConsumeComparison
import cn.belvatia.gallon.data.model.EnergyTerms
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.model.OilRecord
import cn.belvatia.gallon.data.model.OilwearData
import cn.belvatia.gallon.data.model.PeriodMetrics
import cn.belvatia.gallon.data.model.PriceRecord
import cn.belvatia.gallon.theme.GallonTheme
import java.util.Date
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The rules the Home cards compute their figures and arrows by. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeCardsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Every card here is shown in fuel terms.
     */
    private val terms = EnergyTerms(EnergyType.OIL)

    /**
     * Timestamps start at 1,700,000,000,000 ms and add i × 86,400,000 ms, one day per index, so
     * list order is also date order.
     */
    private fun records(vararg consume: Double) = consume.mapIndexed { i, c -> OilRecord(c, Date(1_700_000_000_000L + i * 86_400_000L)) }

    @Test
    fun trendIsStableWithinFiveHundredthsAndHighAbove() {
        rule.setContent {
            GallonTheme {
                Column {
                    // 7.05 − 7.0 = 0.05 is not enough to count as a rise, so this card reads
                    // stable.
                    FuelTrendCard(records(7.0, 7.05), emptyList(), terms, null)
                    // 7.06 − 7.0 = 0.06 goes past the limit and reads high.
                    FuelTrendCard(records(7.0, 7.06), emptyList(), terms, null)
                }
            }
        }
        rule.onNodeWithText("平稳 →").assertExists()
        rule.onNodeWithText("偏高 ↑").assertExists()
        // Neither card falls, so the improving label must not appear.
        rule.onNodeWithText("趋好 ↓").assertDoesNotExist()
    }

    @Test
    fun comparisonArrowsShowOnlyChangesOfTwoPercentLowerBeingBetter() {
        // Fuel spend 97 against 100 is −3 %, consumption 8.0 against 7.0 is +14.3 %, total cost
        // 101.5 against 100 is +1.5 %; refuel count and distance also rise, so the single ↑ also
        // shows that those rows carry no arrow.
        val comparison = ConsumeComparison(
            current = PeriodMetrics(refuelCount = 3, avgConsume = 8.0, totalKm = 900.0, totalOilmoney = 97.0, totalCost = 101.5),
            previous = PeriodMetrics(refuelCount = 2, avgConsume = 7.0, totalKm = 500.0, totalOilmoney = 100.0, totalCost = 100.0),
        )
        rule.setContent { GallonTheme { ComparisonCard(comparison, terms) } }
        // Fuel spend fell 3 %: better; consumption rose: worse; total cost rose 1.5 %: no arrow.
        rule.onAllNodesWithText("↓").assertCountEquals(1)
        rule.onAllNodesWithText("↑").assertCountEquals(1)
    }

    @Test
    fun overviewRoundsTheLatestConsumptionAndShowsBlankTotalsAsZero() {
        rule.setContent {
            // newConsume arrives as text and totalOil is blank, so the card has to parse the first
            // and fall back for the second.
            GallonTheme { OverviewCard(OilwearData(newConsume = "7.456", totalKm = 12345, totalOil = ""), terms) }
        }
        // 7.456 rounds to two decimals as 7.46, the total distance is grouped as "12,345", and the
        // blank total shows as "0".
        rule.onNodeWithText("7.46").assertExists()
        rule.onNodeWithText("12,345").assertExists()
        rule.onNodeWithText("0").assertExists()
    }

    @Test
    fun priceTrendDrawsTheSameChartWhateverOrderTheRecordsComeIn() {
        // Prices 5, 6, 8 and 9 on four days in a row; the second card gets the same list newest
        // first.
        val oldestFirst = listOf(5.0, 6.0, 8.0, 9.0).mapIndexed { i, p -> PriceRecord(p, Date(1_700_000_000_000L + i * 86_400_000L)) }
        rule.setContent {
            GallonTheme {
                Column {
                    PriceTrendCard(oldestFirst, terms, null, Modifier.testTag("oldest first"))
                    PriceTrendCard(oldestFirst.reversed(), terms, null, Modifier.testTag("newest first"))
                }
            }
        }
        // The chart area inside the cards' borders, blank until the model produced off the main thread is drawn.
        fun drawn() = listOf("oldest first", "newest first").map { tag ->
            rule.onNodeWithTag(tag).captureToImage().let {
                // toPixelMap takes x, y, width and height: a band starting 10 % across and 40 %
                // down, 80 % wide and half the card high.
                it.toPixelMap(it.width / 10, it.height * 4 / 10, it.width * 8 / 10, it.height / 2).buffer
            }
        }
        // Each band must hold more than one colour, so something has been drawn, and both bands
        // must match pixel for pixel; contentEquals compares the two IntArrays by value.
        rule.waitUntil(30_000) { drawn().let { (a, b) -> a.any { it != a[0] } && b.any { it != b[0] } && a.contentEquals(b) } }
    }
}
