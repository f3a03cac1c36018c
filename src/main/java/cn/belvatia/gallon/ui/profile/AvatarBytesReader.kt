package cn.belvatia.gallon.ui.profile

import android.content.Context
import android.net.Uri

/** Reads picked avatar bytes; returns null when the stream can't be opened or read. */
internal class AvatarBytesReader(
    private val context: Context,
    private val uri: Uri,
) {
    fun read(): ByteArray? =
        runCatching {
            // A null stream gives null; use closes the stream even if reading throws.
            context.contentResolver.openInputStream(uri).use { input ->
                input?.readBytes()
            }
        }.getOrNull()
}
