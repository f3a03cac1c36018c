/*
 * Renders the Expend tab from the view model's UI state, with one branch per state: a spinner, a
 * login prompt, an error with retry, a pull-to-refresh empty state when there is no car, or the
 * summary. The summary branch shows a car switcher, an optional refresh warning, the trend card
 * with its period chooser, the cost composition, the averages and the comparison, all read from
 * one summary object. The only local state is whether the add-expense sheet is open. Saving from
 * the sheet closes it and refreshes.
 */
package cn.belvatia.gallon.ui.expend

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.NavKey
import cn.belvatia.gallon.ui.components.GallonContentPadding
import cn.belvatia.gallon.ui.components.GallonMessageState
import cn.belvatia.gallon.ui.components.GallonSpacing
import cn.belvatia.gallon.ui.components.GallonWarningCard

/**
 * The Expend tab: the current car's spending for a period. It refreshes on every resume, since
 * expenses changed elsewhere send no notice. [onNavigate] has no use on this tab.
 */
@Composable
fun ExpendScreen(
    onLoginClick: () -> Unit,
    onAddCarClick: () -> Unit,
    onNavigate: (NavKey) -> Unit,
    viewModel: ExpendViewModel = viewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    var showSheet by remember { mutableStateOf(false) }
    // Keyed on the view model, so refresh runs on the first resume and on every later one. The
    // block must end with the pause-or-dispose result it builds.
    LifecycleResumeEffect(viewModel) {
        viewModel.refresh()
        ExpendScreenPauseOrDispose(this)
    }
    // The delegated state can't be smart-cast, so the branch binds it to s before reading Error,
    // NoCar or Success fields.
    when (val s = state) {
        ExpendUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        ExpendUiState.NotLoggedIn -> GallonMessageState("尚未登录", "登录后查看花费。", actionLabel = "去登录", onAction = onLoginClick)
        is ExpendUiState.Error -> GallonMessageState("加载失败", s.message, actionLabel = "重试", onAction = viewModel::retry)
        is ExpendUiState.NoCar -> PullToRefreshBox(isRefreshing = s.isRefreshing, onRefresh = viewModel::refresh) {
            // The column scrolls so that the pull gesture has scrollable content to act on, even
            // when the message doesn't fill the screen.
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                GallonMessageState("还没有车辆", "添加一辆车，开始记录花费。", actionLabel = "添加车辆", onAction = onAddCarClick)
            }
        }
        is ExpendUiState.Success -> {
            // Read once because the composition card and the comparison table need the same terms.
            val terms = s.summary.terms
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(GallonContentPadding),
                verticalArrangement = Arrangement.spacedBy(GallonSpacing.md),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The weight gives the switcher all width the button leaves free.
                    CarSwitcherMenu(car = s.car, cars = s.cars, onSelectCar = viewModel::selectCar, modifier = Modifier.weight(1f))
                    FilledTonalButton(onClick = { showSheet = true }) {
                        Icon(Icons.Default.Add, contentDescription = null)
                        Text("记一笔")
                    }
                }
                // A Success state can still carry a refreshError. In that case the warning sits
                // above the last summary, and its retry calls refresh, not retry.
                s.refreshError?.let { GallonWarningCard(message = it, actionLabel = "重试", onAction = viewModel::refresh) }
                ExpenseTrendCard(
                    points = s.summary.costData,
                    totalCost = s.summary.totalCost,
                    selectedPeriod = s.period,
                    onSelectPeriod = viewModel::selectPeriod,
                )
                // Fuel and other money are passed apart so the card can show how the total splits.
                CostCompositionCard(fuelMoney = s.summary.totalOilMoney, otherMoney = s.summary.totalOtherMoney, terms = terms)
                AveragesCard(summary = s.summary)
                ComparisonTable(comparison = s.summary.comparison, terms = terms)
            }
            // The sheet needs the car id, so it opens only from the Success branch.
            if (showSheet) {
                AddExpenseSheet(
                    carId = s.car.id,
                    onSaved = { showSheet = false; viewModel.refresh() },
                    onDismiss = { showSheet = false },
                )
            }
        }
    }
}
