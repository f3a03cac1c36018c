/*
 * Suspends until listState finishes an animated scroll to the item at index.
 */
package cn.belvatia.gallon.ui.addcar

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollToItem(
    listState: LazyListState,
    index: Int,
) = listState.animateScrollToItem(index)
