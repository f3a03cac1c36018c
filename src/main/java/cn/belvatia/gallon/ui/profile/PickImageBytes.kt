package cn.belvatia.gallon.ui.profile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt

/**
 * Reads a picked image off the main thread, scales its longest edge down to [maxEdge] px,
 * re-encodes it as JPEG and throws when it cannot be read or is still above [maxBytes].
 */
internal suspend fun pickImageBytes(context: Context, uri: Uri, maxBytes: Long, maxEdge: Int): ByteArray =
    withContext(Dispatchers.IO) {
        val original = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            ?: error("无法读取图片")
        val scale = maxEdge.toFloat() / maxOf(original.width, original.height)
        val bitmap = if (scale >= 1f) original else Bitmap.createScaledBitmap(
            original,
            (original.width * scale).roundToInt().coerceAtLeast(1),
            (original.height * scale).roundToInt().coerceAtLeast(1),
            true,
        )
        val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }.toByteArray()
        check(bytes.size <= maxBytes) { "图片过大" }
        bytes
    }
