/*
 * Holds fixed composable lambdas for icon and label slots: back and more icons, edit, share and
 * delete label-icon pairs, and delete dialog text. Each is built once when the object is first
 * used, so callers reuse the same lambda on every recomposition.
 */
package cn.belvatia.gallon.ui.fuelrecords

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsFuelRecordDetailScreen {
    val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }

    val moreIcon: @Composable () -> Unit = { Icon(Icons.Default.MoreVert, contentDescription = "更多") }

    val editText: @Composable () -> Unit = { Text("编辑") }

    /**
     * A null content description leaves this icon unlabelled for screen readers, unlike the back
     * and more icons.
     */
    val editIcon: @Composable () -> Unit = { Icon(Icons.Default.Edit, contentDescription = null) }

    val shareText: @Composable () -> Unit = { Text("分享") }

    val shareIcon: @Composable () -> Unit = { Icon(Icons.Default.Share, contentDescription = null) }

    val deleteText: @Composable () -> Unit = { Text("删除") }

    val deleteIcon: @Composable () -> Unit = { Icon(Icons.Default.Delete, contentDescription = null) }

    val deleteDialogText: @Composable () -> Unit = { Text("删除后无法恢复。") }

    /**
     * The RowScope receiver fits Row-scoped slots such as a button's content; the theme's error
     * colour marks the destructive choice.
     */
    val deleteConfirmText: @Composable RowScope.() -> Unit = {
        Text(
            text = "删除",
            color = MaterialTheme.colorScheme.error,
        )
    }

    val deleteCancelText: @Composable RowScope.() -> Unit = { Text("取消") }
}
