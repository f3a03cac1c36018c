/*
 * Shows one car's expense list with paging, pull-to-refresh, a delete confirmation and an add/edit
 * sheet. A keyed view model owns the records and flags. It loads on each resume, posts messages to
 * a snackbar, and is asked to load more as the last visible index changes. Three local states link
 * the rows to the overlays: pendingDeleteId opens the confirm dialog, editingRecord picks the
 * record the sheet edits (null means add), and showSheet opens the sheet. The body picks a
 * spinner, an error, an empty message or the month-grouped list.
 */
package cn.belvatia.gallon.ui.expenserecords

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.belvatia.gallon.data.model.ExpenseRecord
import cn.belvatia.gallon.ui.components.GallonMessageState
import cn.belvatia.gallon.ui.components.GallonSpacing
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.expend.AddExpenseSheet
import cn.belvatia.gallon.ui.expend.formatMoney
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * All expenses of one car, newest first and grouped by month: paged on scroll, refreshed by pull,
 * deleted by an end-to-start swipe, edited by a tap and added with 记一笔. The fixed slot contents
 * come from [ComposableSingletonsExpenseRecordsScreenKt].
 */
@Composable
fun ExpenseRecordsScreen(carId: Int, onBack: () -> Unit) {
    val singletons = ComposableSingletonsExpenseRecordsScreenKt
    // Keyed by car, so each car keeps its own list and paging state.
    val viewModel = viewModel(key = "expense_records_$carId") { ExpenseRecordsViewModel(carId) }
    val state by viewModel.state.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val listState = rememberLazyListState()
    val pendingDeleteId = remember { mutableStateOf<Int?>(null) }
    val editingRecord = remember { mutableStateOf<ExpenseRecord?>(null) }
    val showSheet = remember { mutableStateOf(false) }

    // Runs load on the first resume and on every later one for this car.
    LifecycleResumeEffect(carId) {
        viewModel.load()
        PauseOrDisposeEffectResult(this)
    }
    LaunchedEffect(viewModel) { viewModel.messages.collect(SnackbarMessageCollector(snackbarHostState)) }
    // snapshotFlow emits only when the last visible index changes, and 0 when nothing is laid out.
    // The collector gets the list state and the view model to decide on paging.
    LaunchedEffect(listState) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect(LoadMoreOnScrollCollector(listState, viewModel))
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = singletons.titleText,
                navigationIcon = { IconButton(onClick = onBack, content = singletons.backIcon) },
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = singletons.addText,
                icon = singletons.addIcon,
                onClick = {
                    editingRecord.value = null
                    showSheet.value = true
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = state.isRefreshing,
            onRefresh = ExpenseRecordsRefreshAction(viewModel),
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            // Copied to a local so the null check below smart-casts.
            val error = state.errorMessage
            // Order matters: the initial spinner wins, and an error replaces the content only when
            // no records are loaded. With records present, the list stays on screen.
            when {
                state.isInitialLoading -> CircularProgressIndicator(Modifier.fillMaxSize().wrapContentSize())
                error != null && state.records.isEmpty() ->
                    GallonMessageState("加载失败", error, actionLabel = "重试", onAction = ExpenseRecordsLoadAction(viewModel))
                state.records.isEmpty() -> GallonMessageState("还没有花费记录", "点右下角的记一笔，记下保养、保险、停车等花费。")
                else -> LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(GallonSpacing.lg),
                    verticalArrangement = Arrangement.spacedBy(GallonSpacing.sm),
                ) {
                    // Sections are rebuilt each time the list content recomposes.
                    for (section in state.records.toMonthSections()) {
                        // Header keys are the month ids, so they stay stable while pages append.
                        item(key = section.id) {
                            Column(Modifier.padding(top = GallonSpacing.sm)) {
                                Text(section.title, style = MaterialTheme.typography.titleMedium)
                                Text(section.subtitle, color = gallonBody, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                        val records = section.records
                        items(
                            count = records.size,
                            key = ItemKeyMapper({ record: ExpenseRecord -> record.id ?: record.hashCode() }, records),
                            contentType = ItemContentTypeMapper(NullContentType, records),
                        ) { index ->
                            ExpenseRecordItemContent(records, pendingDeleteId, editingRecord, showSheet)(this, index)
                        }
                    }
                    // The footer spinner is added only while a further page is loading.
                    if (state.isLoadingMore) item(content = singletons.loadingMoreItem)
                }
            }
        }
    }

    // The dialog stays up while an id is pending. Confirm deletes and then clears the id, and
    // every other way out only clears it.
    pendingDeleteId.value?.let { id ->
        AlertDialog(
            onDismissRequest = { pendingDeleteId.value = null },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.delete(id)
                    pendingDeleteId.value = null
                }, content = singletons.deleteConfirmText)
            },
            dismissButton = { TextButton(onClick = { pendingDeleteId.value = null }, content = singletons.deleteCancelText) },
            title = singletons.deleteDialogTitle,
            text = singletons.deleteDialogText,
        )
    }
    // The add button clears editingRecord before opening, so a stale edit target never carries
    // into an add.
    if (showSheet.value) {
        AddExpenseSheet(
            carId = carId,
            editRecord = editingRecord.value,
            onSaved = {
                showSheet.value = false
                viewModel.refresh()
            },
            onDismiss = { showSheet.value = false },
        )
    }
}

/** Consecutive records of one month (the list comes newest first), with their count and total. */
private fun List<ExpenseRecord>.toMonthSections(): List<MonthSection> {
    // Locale.US keeps the key digits ASCII, since the title parses them back. The month follows
    // the device time zone.
    val month = SimpleDateFormat("yyyy-MM", Locale.US)
    // groupBy keeps first-appearance order, so newest-first input gives newest-first sections.
    // Example: month part "03" gives "3月", and records of 10, 20 and null money give "3 笔 · ¥"
    // plus formatMoney(30.0).
    return groupBy { month.format(it.costTime) }.map { (id, records) ->
        MonthSection(
            id = id,
            title = "${id.take(4)}年${id.substring(5).toInt()}月",
            subtitle = "${records.size} 笔 · ¥${formatMoney(records.sumOf { it.money ?: 0.0 })}",
            records = records,
        )
    }
}
