package cn.belvatia.gallon.ui.profile

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the picked image off the main thread and uploads it, or reports that it couldn't be read. */
internal class AvatarUpload(
    private val viewModel: ProfileViewModel,
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
    private val uri: Uri,
) {
    suspend fun upload() {
        // Reading a content URI can block, so it runs on the IO dispatcher and resumes on the
        // caller's context.
        val bytes =
            withContext(Dispatchers.IO) {
                AvatarBytesReader(context, uri).read()
            }
        // Null means the stream could not be opened or read.
        if (bytes != null) {
            viewModel.uploadAvatar(bytes)
        } else {
            snackbarHostState.showSnackbar("无法读取所选图片")
        }
    }
}
