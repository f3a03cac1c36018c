/*
 * Reads the bytes behind a picked image URI on the IO dispatcher, then either hands them to the
 * view model or shows a snackbar.
 */
package cn.belvatia.gallon.ui.cardetail

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadImage(
    viewModel: CarDetailViewModel,
    snackbarHostState: SnackbarHostState,
    context: Context,
    uri: Uri,
) {
    // Read failures and a missing stream both end up as null
    val bytes = withContext(Dispatchers.IO) {
        // use closes the stream even if readBytes throws.
        runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
    }
    if (bytes != null) {
        viewModel.setImage(bytes)
    } else {
        snackbarHostState.showSnackbar("无法读取所选图片")
    }
}
