/*
 * Renders one expense row as a card that swipes from end to start to request deletion. A swipe
 * only writes the item's id into pendingDeleteId, and a tap writes the item into editingRecord and
 * sets showSheet. Any confirm dialog or edit sheet reacts by reading that shared state.
 */
package cn.belvatia.gallon.ui.expenserecords

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.belvatia.gallon.data.model.ExpenseRecord
import cn.belvatia.gallon.ui.fuelrecords.SwipeDeleteBackground

internal class ExpenseRecordItemContent(
    private val items: List<ExpenseRecord>,
    private val pendingDeleteId: MutableState<Int?>,
    private val editingRecord: MutableState<ExpenseRecord?>,
    private val showSheet: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or this throws.
        val item = items[index]
        val dismissState = rememberSwipeToDismissBoxState(
            confirmValueChange = { dismissed ->
                if (dismissed == SwipeToDismissBoxValue.EndToStart) {
                    // An item whose id is null cannot be marked for deletion, but its swipe is
                    // still rejected below.
                    item.id?.let { pendingDeleteId.value = it }
                }
                // 返回 false 让 Card 滑回原位
                false
            },
        )
        SwipeToDismissBox(
            state = dismissState,
            backgroundContent = { SwipeDeleteBackground() },
            enableDismissFromStartToEnd = false,
        ) {
            ExpenseRecordCard(
                item = item,
                onClick = {
                    editingRecord.value = item
                    showSheet.value = true
                },
            )
        }
    }

}
