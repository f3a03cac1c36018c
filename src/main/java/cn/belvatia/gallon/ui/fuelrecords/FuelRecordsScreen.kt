/*
 * Shows one car's refuels or charges, with labels and units from the terms held in state. The
 * keyed view model loads on each resume, posts messages to a snackbar, and is asked to load more
 * as the last visible row changes. Rows sit in month sections inside swipe boxes, where an
 * end-to-start swipe asks the view model to delete. Each row also gets onEdit, which navigates to
 * the record's detail with a previous mileage. The add button navigates to AddFuel with the car,
 * the state's latest mileage and an energy type reduced to electric or oil.
 */
package cn.belvatia.gallon.ui.fuelrecords

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.NavKey
import cn.belvatia.gallon.AddFuel
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.model.FuelRecord
import cn.belvatia.gallon.toFuelRecordDetail
import cn.belvatia.gallon.ui.components.GallonMessageState
import cn.belvatia.gallon.ui.components.GallonSpacing
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.expend.formatMoney
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * All refuels (or charges) of one car, newest first and grouped by month: paged on scroll,
 * refreshed by pull, deleted by an end-to-start swipe; a tap opens the record's detail and the
 * record action adds one after the latest mileage.
 */
@Composable
fun FuelRecordsScreen(carId: Int, energyType: EnergyType?, onBack: () -> Unit, onNavigate: (NavKey) -> Unit) {
    // Keyed by car. energyType reaches only the view model's construction.
    val viewModel = viewModel(key = "fuel_records_$carId") { FuelRecordsViewModel(carId, energyType) }
    val state by viewModel.state.collectAsState()
    val terms = state.terms
    // Any type that isn't electric becomes OIL, both for the add action and for the rows.
    val displayEnergyType = if (terms.isElectric) EnergyType.ELECTRIC else EnergyType.OIL
    val snackbarHostState = remember { SnackbarHostState() }
    val listState = rememberLazyListState()
    // Remembered per onNavigate so rows receive the same lambda across recompositions.
    val onEdit = remember(onNavigate) { { record: FuelRecord, previous: Int -> onNavigate(record.toFuelRecordDetail(previous)) } }

    // Runs load on the first resume and on every later one for this car.
    LifecycleResumeEffect(carId) {
        viewModel.load()
        FuelRecordsPauseOrDisposeResult(this)
    }
    LaunchedEffect(viewModel) { viewModel.messages.collect(SnackbarMessageCollector(snackbarHostState)) }
    LaunchedEffect(listState) {
        // Emits only when the last visible index changes, and 0 when the list is empty.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect(LoadMoreCollector(listState, viewModel))
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(terms.fuelingRecords) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = { Text(terms.recordAction) },
                icon = { Icon(Icons.Default.Add, contentDescription = null) },
                onClick = { onNavigate(AddFuel(carId, state.latestMileage, displayEnergyType)) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = state.isRefreshing,
            onRefresh = FuelRecordsRefreshAction(viewModel),
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            val error = state.errorMessage
            // Order matters: the spinner first, then an error only when nothing is loaded. With
            // records present, the list stays.
            when {
                state.isInitialLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                error != null && state.records.isEmpty() ->
                    GallonMessageState("加载失败", error, actionLabel = "重试", onAction = FuelRecordsLoadAction(viewModel))
                state.records.isEmpty() -> GallonMessageState("还没有${terms.fuelingRecords}", "点右下角的${terms.recordAction}，开始记录。")
                else -> LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(GallonSpacing.lg),
                    verticalArrangement = Arrangement.spacedBy(GallonSpacing.sm),
                ) {
                    // groupBy keeps first-appearance order, so sections stay newest first.
                    for (section in state.records.toMonthSections()) {
                        item(key = section.id) {
                            Column(Modifier.padding(top = GallonSpacing.sm)) {
                                Text(section.title, style = MaterialTheme.typography.titleMedium)
                                Text(section.subtitle, color = gallonBody, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                        val records = section.records
                        items(
                            count = records.size,
                            key = ItemKeyAt({ record -> record.id ?: record.hashCode() }, records),
                            contentType = ItemContentTypeAt(NullContentType, records),
                        ) { index ->
                            // The swipe only asks for the delete; the row leaves once the server agreed.
                            val dismissState = rememberSwipeToDismissBoxState(confirmValueChange = { value ->
                                if (value == SwipeToDismissBoxValue.EndToStart) records[index].id?.let(viewModel::delete)
                                false
                            })
                            SwipeToDismissBox(
                                state = dismissState,
                                backgroundContent = { SwipeDeleteBackground() },
                                enableDismissFromStartToEnd = false,
                            ) {
                                FuelRecordItemContent(records, terms, displayEnergyType, onEdit, viewModel)(this@items, index)
                            }
                        }
                    }
                    // Added only while a further page is loading.
                    if (state.isLoadingMore) item {
                        Box(Modifier.fillMaxWidth().padding(GallonSpacing.lg), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                    }
                }
            }
        }
    }
}

/** Consecutive records of one month (the list comes newest first), with their count and total paid. */
private fun List<FuelRecord>.toMonthSections(): List<MonthSection> {
    val month = SimpleDateFormat("yyyy-MM", Locale.US)
    // Records without a date share the empty key and land in one section titled 未知日期.
    return groupBy { it.oliDate?.let(month::format) ?: "" }.map { (id, records) ->
        MonthSection(
            id = id,
            title = if (id.isEmpty()) "未知日期" else "${id.take(4)}年${id.substring(5).toInt()}月",
            subtitle = "${records.size} 次 · ¥${formatMoney(records.sumOf { it.originalPrice ?: it.oliPrice ?: 0.0 })}",
            records = records,
        )
    }
}
