package cn.belvatia.gallon.ui.addfuel

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the bytes of a picked photo off the main thread and hands them to the ViewModel,
 * or reports the failure when they could not be read.
 */
internal suspend fun pickPhoto(
    viewModel: AddFuelViewModel,
    uri: Uri,
    context: Context
) {
    // Both a null stream from the resolver and any exception while opening or reading end up as
    // null, so every failure goes to onPhotoReadFailed.
    val bytes = withContext(Dispatchers.IO) {
        runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
    }
    if (bytes != null) viewModel.onPhotoPicked(bytes, uri) else viewModel.onPhotoReadFailed()
}
