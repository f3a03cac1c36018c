/*
 * Holds the fixed composable labels and icons for the car detail screen: the title, back and
 * overflow buttons, the delete confirmation dialog, and the edit and delete menu entries. The
 * delete entries take the theme's error color while they are being composed.
 */
package cn.belvatia.gallon.ui.cardetail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * As a Kotlin object, each lambda is created once and every caller shares that same instance.
 */
internal object ComposableSingletonsCarDetailScreen {

    val titleText: @Composable () -> Unit = {
        Text("爱车详情")
    }

    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回")
    }

    val deleteDialogTitle: @Composable () -> Unit = {
        Text("删除这辆车？")
    }

    /**
     * The RowScope receiver fits slots that lay out their content in a row, such as button
     * content.
     */
    val deleteConfirmText: @Composable RowScope.() -> Unit = {
        Text("删除")
    }

    val deleteCancelText: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    val moreIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.MoreVert, "更多操作")
    }

    val editMenuText: @Composable () -> Unit = {
        Text("编辑")
    }

    /**
     * The icon has no content description because the text beside it already labels the entry.
     */
    val editMenuIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Edit, contentDescription = null)
    }

    val deleteMenuText: @Composable () -> Unit = {
        Text("删除", color = MaterialTheme.colorScheme.error)
    }

    /**
     * The tint uses the same error color as the delete text, so the icon and the label match.
     */
    val deleteMenuIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Delete, null, tint = MaterialTheme.colorScheme.error)
    }
}
