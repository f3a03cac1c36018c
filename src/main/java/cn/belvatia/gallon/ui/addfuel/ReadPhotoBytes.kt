package cn.belvatia.gallon.ui.addfuel

import android.content.Context
import android.net.Uri

/**
 * Reads the picked photo bytes via the content resolver, turning the
 * picker's `Uri` into a `ByteArray`.  Returns `null` when the stream
 * cannot be opened or any error occurs while reading.
 */
internal fun readPhotoBytes(
    context: Context,
    uri: Uri,
): ByteArray? =
    runCatching {
        // A null stream gives null. `use` closes the stream even if readBytes throws, and
        // runCatching then turns that into null.
        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    }.getOrNull()
