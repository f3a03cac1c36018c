/*
 * Holds the fixed UI pieces for the expense records screen as top-level composable lambdas: title,
 * back and add controls, a swipe-to-delete background, a loading-more row and delete-dialog texts.
 * Other screen code passes these values into composable slots instead of writing the same lambdas
 * inline.
 */
package cn.belvatia.gallon.ui.expenserecords

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.belvatia.gallon.ui.fuelrecords.SwipeDeleteBackground

// Cached composable lambdas shared by the expense records screen.
internal object ComposableSingletonsExpenseRecordsScreenKt {
    /**
     * Each lambda is built once and reused across recompositions.
     */
    internal val titleText: @Composable () -> Unit = { Text(text = "花费记录") }
    /**
     * The back icon gets a content description so accessibility services announce it, while the
     * add icon below passes null and is left decorative beside its text.
     */
    internal val backIcon: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
    internal val addText: @Composable () -> Unit = { Text(text = "记一笔") }
    internal val addIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Add, contentDescription = null) }
    /**
     * Delegates to the fuel records SwipeDeleteBackground, so both record lists show the same
     * swipe background.
     */
    internal val swipeDeleteBackground: @Composable RowScope.() -> Unit = {
        SwipeDeleteBackground()
    }
    /**
     * Full width plus 16dp padding centres the spinner in its own row at the list's end.
     */
    internal val loadingMoreItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    }
    /**
     * RowScope receivers match button content slots, which lay their children out in a row.
     */
    internal val deleteConfirmText: @Composable RowScope.() -> Unit = {
        Text(text = "删除")
    }
    internal val deleteCancelText: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }
    internal val deleteDialogTitle: @Composable () -> Unit = { Text(text = "删除花费记录") }
    internal val deleteDialogText: @Composable () -> Unit = { Text(text = "确定删除这条花费记录?删除后无法恢复。") }
}
