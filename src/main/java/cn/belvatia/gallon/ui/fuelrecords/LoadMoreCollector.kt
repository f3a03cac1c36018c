/*
 * On each scroll signal, asks the view model for more records once one of the list's last three
 * items is visible. The emitted value itself is not read.
 */
package cn.belvatia.gallon.ui.fuelrecords

import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreCollector(
    private val listState: LazyListState,
    private val viewModel: FuelRecordsViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        val layoutInfo = listState.layoutInfo
        if (layoutInfo.totalItemsCount > 0) {
            val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // With 20 items, a last visible index of 17 or more triggers loading. An empty list
            // never does, and having no visible items counts as index 0.
            if (lastVisibleIndex >= layoutInfo.totalItemsCount - 3) {
                viewModel.loadMore()
            }
        }
    }
}
