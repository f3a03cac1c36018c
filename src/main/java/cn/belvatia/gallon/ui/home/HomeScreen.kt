/*
 * Renders the Home tab from HomeViewModel's uiState flow. HomeScreen maps each state to a spinner,
 * a message page or the full dashboard, and only Success reaches HomeContent. HomeContent lays out
 * the car switcher, overview, consumption and price trends, comparison, forecast and the three
 * newest records. Range chips, car selection, retry and pull-to-refresh all call back into the
 * same view model, which emits a new state to redraw. Navigation leaves through onNavigate with
 * NavKey destinations built from the current car and its records.
 */
package cn.belvatia.gallon.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.NavKey
import cn.belvatia.gallon.AddFuel
import cn.belvatia.gallon.FuelRecords
import cn.belvatia.gallon.data.model.EnergyTerms
import cn.belvatia.gallon.data.model.FuelRange
import cn.belvatia.gallon.data.model.RefuelForecast
import cn.belvatia.gallon.toFuelRecordDetail
import cn.belvatia.gallon.ui.components.GallonCardColumn
import cn.belvatia.gallon.ui.components.GallonContentPadding
import cn.belvatia.gallon.ui.components.GallonMessageState
import cn.belvatia.gallon.ui.components.GallonSectionHeader
import cn.belvatia.gallon.ui.components.GallonSpacing
import cn.belvatia.gallon.ui.components.GallonWarningCard
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.expend.CarSwitcherMenu
import cn.belvatia.gallon.ui.fuelrecords.FuelRecordCard

/** The Home tab: the current car's consumption, trends, comparison, forecast and latest records. */
@Composable
fun HomeScreen(
    onLoginClick: () -> Unit,
    onAddCarClick: () -> Unit,
    onNavigate: (NavKey) -> Unit,
    onOpenProfile: () -> Unit,
    viewModel: HomeViewModel = viewModel(),
) {
    // Binding state to the local s lets the is-checks below smart-cast it, so Error, NoCar and
    // Success can read their own fields.
    val state by viewModel.uiState.collectAsState()
    when (val s = state) {
        HomeUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        // NotLoggedIn hands the action straight to the caller's onLoginClick; nothing here touches
        // the view model.
        HomeUiState.NotLoggedIn -> GallonMessageState("尚未登录", "登录后查看油耗与花费。", actionLabel = "去登录", onAction = onLoginClick)
        is HomeUiState.Error -> GallonMessageState("加载失败", s.message, actionLabel = "重试", onAction = RetryHomeAction(viewModel))
        is HomeUiState.NoCar -> PullToRefreshBox(isRefreshing = s.isRefreshing, onRefresh = RefreshHomeAction(viewModel)) {
            // verticalScroll makes the column a nested-scroll source; without it PullToRefreshBox
            // would not see the pull gesture on content this short.
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                // The profile stays within reach without a car: login, logout and the help pages are there.
                IconButton(onClick = onOpenProfile, modifier = Modifier.align(Alignment.End)) { Icon(Icons.Default.Person, contentDescription = "我的") }
                // The add-car action goes out through onAddCarClick rather than onNavigate, so the
                // caller chooses the route.
                GallonMessageState("还没有车辆", "添加一辆车，开始记录油耗。", actionLabel = "添加车辆", onAction = onAddCarClick)
            }
        }
        is HomeUiState.Success -> HomeContent(s, viewModel, onNavigate, onOpenProfile)
    }
}

/**
 * Lays out the Success state. The switcher, chips and refresh all feed the view model, which sends
 * back a new Success to draw.
 */
@Composable
private fun HomeContent(
    s: HomeUiState.Success,
    viewModel: HomeViewModel,
    onNavigate: (NavKey) -> Unit,
    onOpenProfile: () -> Unit,
) {
    // The context is read during composition because the share click runs outside composition and
    // cannot read LocalContext.
    val context = LocalContext.current
    // terms holds the wording for the car's energy type, and every header and button label below
    // comes from it.
    val terms = s.fuelInfo.terms
    val energyType = s.car.energyType
    PullToRefreshBox(isRefreshing = s.isRefreshing, onRefresh = RefreshHomeAction(viewModel)) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(GallonContentPadding),
            verticalArrangement = Arrangement.spacedBy(GallonSpacing.md),
        ) {
            // weight(1f) gives the switcher all the width the share and profile buttons leave
            // over.
            Row(verticalAlignment = Alignment.CenterVertically) {
                CarSwitcherMenu(car = s.car, cars = s.cars, onSelectCar = viewModel::selectCar, modifier = Modifier.weight(1f))
                // The share card is built from the car, fuel info and cost summary that are
                // current when the button is tapped.
                IconButton(onClick = { shareFuelCard(context, s.car, s.fuelInfo, s.costSummary) }) {
                    Icon(Icons.Default.Share, contentDescription = "分享")
                }
                IconButton(onClick = onOpenProfile) { Icon(Icons.Default.Person, contentDescription = "我的") }
            }
            // A non-null warning shows above the data that did load; its retry triggers a refresh,
            // not a full reload into Loading.
            s.warning?.let { GallonWarningCard(message = it, actionLabel = "重试", onAction = RefreshHomeAction(viewModel)) }
            OverviewCard(info = s.fuelInfo, terms = terms)
            GallonCardColumn(padding = PaddingValues(top = GallonSpacing.lg)) {
                GallonSectionHeader(terms.consumptionTrend, Modifier.padding(horizontal = GallonSpacing.lg))
                Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = GallonSpacing.lg), horizontalArrangement = Arrangement.spacedBy(GallonSpacing.sm)) {
                    // Each FuelRange entry gets one chip. The chip equal to s.range shows as
                    // selected, and tapping a chip passes its range to selectRange.
                    FuelRange.entries.forEach { range ->
                        FilterChip(selected = range == s.range, onClick = { viewModel.selectRange(range) }, label = { Text(range.title) })
                    }
                }
                // embedded = true because this chart sits inside the card that already holds the
                // header and chips.
                FuelTrendCard(
                    records = s.fuelInfo.oilData,
                    priceRecords = s.fuelInfo.priceData,
                    terms = terms,
                    granularity = s.fuelInfo.dataGranularity,
                    embedded = true,
                )
            }
            PriceTrendCard(records = s.fuelInfo.priceData, terms = terms, granularity = s.fuelInfo.dataGranularity)
            ComparisonCard(comparison = s.fuelInfo.comparison, terms = terms)
            s.forecast?.let { ForecastCard(it, terms) }
            // When recordCount is 12, the header ends with " · 12 次". When it is null, no suffix
            // is added.
            GallonSectionHeader("最近${terms.fuelingRecords}" + (s.recordCount?.let { " · $it 次" } ?: ""))
            // Only the first three records are shown; the full list is behind the fullDetailLine
            // button.
            val recent = s.recentFuelRecords.take(3)
            recent.forEachIndexed { index, record ->
                // The list is newest first, so the record after this one holds the previous mileage.
                FuelRecordCard(record, terms) {
                    // In the three-item list, the first two cards take the mileage of the card
                    // below them. For the third, getOrNull(3) is null, so 0 is passed as the
                    // previous mileage.
                    onNavigate(record.toFuelRecordDetail(recent.getOrNull(index + 1)?.latestMileage ?: 0))
                }
            }
            Row {
                // AddFuel gets the car id, the newest record's mileage (0 when there are no
                // records) and the energy type.
                TextButton(onClick = {
                    onNavigate(AddFuel(s.car.id, s.recentFuelRecords.firstOrNull()?.latestMileage ?: 0, energyType))
                }) { Text(terms.recordAction) }
                TextButton(onClick = { onNavigate(FuelRecords(s.car.id, energyType)) }) { Text(terms.fullDetailLine) }
            }
        }
    }
}

/**
 * Shows the refuel forecast, or its reason when none is available. Null fields fall back to 0, 0.0
 * or an empty date string instead of hiding the line.
 */
@Composable
private fun ForecastCard(forecast: RefuelForecast, terms: EnergyTerms) {
    GallonCardColumn(modifier = Modifier.fillMaxWidth()) {
        GallonSectionHeader("${terms.fueling}预测")
        // The estimate lines appear only when available is true. Otherwise reason is shown, and
        // "暂无预测" is used when reason is null too.
        if (forecast.available) {
            Text("预计 ${forecast.estimatedDaysUntil ?: 0} 天后（${forecast.estimatedNextDate.orEmpty()}）再次${terms.fueling}", style = MaterialTheme.typography.bodyLarge)
            Text(
                "平均间隔 ${forecast.avgIntervalDays ?: 0.0} 天 · 预计花费 ¥${forecast.estimatedNextAmount ?: 0.0}",
                color = gallonBody,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            Text(forecast.reason ?: "暂无预测", color = gallonBody, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
