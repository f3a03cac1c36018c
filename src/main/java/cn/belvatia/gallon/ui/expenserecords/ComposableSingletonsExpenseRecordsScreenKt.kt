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
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.belvatia.gallon.ui.fuelrecords.SwipeDeleteBackground

// Cached composable lambdas shared by the expense records screen.
internal object `ComposableSingletons$ExpenseRecordsScreenKt` {
    /**
     * Each lambda is built once and reused across recompositions. The number is its group key, and
     * false leaves it untracked; that holds because no body here reads changing state. The
     * receiver-scoped ones are plain lambdas: a ComposableLambda cast to a function type of three
     * parameters fails at run time.
     */
    internal val `lambda$-2082136698`: @Composable () -> Unit = composableLambdaInstance(
        -2082136698, false,
        @Composable { Text(text = "花费记录") },
    ) as @Composable () -> Unit
    internal val `lambda$-270974746`: @Composable () -> Unit = composableLambdaInstance(
        -270974746, false,
        @Composable { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") },
    ) as @Composable () -> Unit
    internal val `lambda$-401567455`: @Composable () -> Unit = composableLambdaInstance(
        -401567455, false,
        @Composable { Text(text = "记一笔") },
    ) as @Composable () -> Unit
    /**
     * A null contentDescription means accessibility services skip this icon.
     */
    internal val `lambda$1807557026`: @Composable () -> Unit = composableLambdaInstance(
        1807557026, false,
        @Composable { Icon(imageVector = Icons.Default.Add, contentDescription = null) },
    ) as @Composable () -> Unit
    internal val `lambda$1861493262`: @Composable RowScope.() -> Unit = {
        // The RowScope receiver is ignored but still required so the lambda fits a RowScope
        // slot.
        SwipeDeleteBackground()
    }
    /**
     * Loading row with full width and 16 dp padding, so the spinner sits centred instead of at the
     * start edge.
     */
    internal val `lambda$-1909417364`: @Composable LazyItemScope.() -> Unit = {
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
     * The "删除" (Delete) and "取消" (Cancel) labels both take a RowScope receiver to fit row-scoped
     * content slots.
     */
    internal val `lambda$1654231403`: @Composable RowScope.() -> Unit = {
        Text(text = "删除")
    }
    internal val `lambda$2126571049`: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }
    /**
     * The title and message pair for the delete confirmation; the message warns that deletion
     * cannot be undone.
     */
    internal val `lambda$874610052`: @Composable () -> Unit = composableLambdaInstance(
        874610052, false,
        @Composable { Text(text = "删除花费记录") },
    ) as @Composable () -> Unit
    internal val `lambda$1110779875`: @Composable () -> Unit = composableLambdaInstance(
        1110779875, false,
        @Composable { Text(text = "确定删除这条花费记录?删除后无法恢复。") },
    ) as @Composable () -> Unit
}
