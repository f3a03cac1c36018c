/*
 * Asks viewModel.loadMore() for the next page each time a value arrives and the last visible row
 * is near the end. The emitted Int is ignored, because only the list's current layout decides.
 */
package cn.belvatia.gallon.ui.expenserecords

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreOnScrollCollector(
    private val listState: LazyListState,
    private val viewModel: ExpenseRecordsViewModel,
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        // 最后一个可见项距离末尾不足 3 项时加载下一页
        val info = listState.layoutInfo
        if (
            info.totalItemsCount > 0 &&
            (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 3
        ) {
            viewModel.loadMore()
        }

    }

}
