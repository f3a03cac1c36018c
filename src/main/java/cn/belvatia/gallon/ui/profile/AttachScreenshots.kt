/*
 * Reads picked images into the feedback screenshot list, up to three, on the IO dispatcher, and
 * sets a shared error state when the picks can't be read or exceed the free slots.
 */
package cn.belvatia.gallon.ui.profile

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun attachScreenshots(
    uris: List<Uri>,
    screenshotsState: MutableState<List<FeedbackScreenshot>>,
    context: Context,
    attachmentErrorState: MutableState<String?>,
) {
    val maxCount = 3
    // Only the free slots are read, so with one screenshot attached and four picked, only the
    // first two are read.
    val remaining = maxCount - screenshotsState.value.size
    // Read the picked images off the main thread; unreadable ones are skipped.
    val next =
        withContext(Dispatchers.IO) {
            uris
                .take(remaining)
                .mapNotNull { uri ->
                    runCatching {
                        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                    }.getOrNull()?.let { bytes ->
                        FeedbackScreenshot(previewModel = uri, data = bytes)
                    }
                }
        }
    if (next.isNotEmpty()) {
        // take(maxCount) caps the merged list at three.
        screenshotsState.value = (screenshotsState.value + next).take(maxCount)
        attachmentErrorState.value = null
    } else {
        attachmentErrorState.value = "无法读取所选截图"
    }
    // This check runs last, so the limit message overrides whatever the read step set, including
    // the cleared error.
    if (uris.size > remaining) {
        attachmentErrorState.value = "最多添加 $maxCount 张截图"
    }
}
