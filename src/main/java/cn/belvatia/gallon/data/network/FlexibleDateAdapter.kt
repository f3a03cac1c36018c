/*
 * Reads loosely formatted dates for Gson and writes them back in one fixed pattern, in Locale.US
 * and the device's default zone. Numbers and digit-only strings go through fromEpoch, and other
 * strings are tried against each read pattern in turn.
 */
package cn.belvatia.gallon.data.network

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date：读 "yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd'T'HH:mm:ss"、"yyyy-MM-dd" 与纪元秒/毫秒；
 * 读不懂的值为纪元 0（由调用方当作占位过滤）；写出 "yyyy-MM-dd HH:mm:ss"，可被自己读回。
 */
internal object FlexibleDateAdapter : TypeAdapter<Date?>() {
    private const val WRITE_PATTERN = "yyyy-MM-dd HH:mm:ss"
    private val READ_PATTERNS = listOf(WRITE_PATTERN, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")

    /**
     * Arrays, objects and booleans are skipped whole and read as null, which leaves the reader at
     * the next value.
     */
    override fun read(reader: JsonReader): Date? = when (reader.peek()) {
        JsonToken.NULL -> { reader.nextNull(); null }
        JsonToken.NUMBER -> fromEpoch(reader.nextLong())
        JsonToken.STRING -> parse(reader.nextString().trim())
        else -> { reader.skipValue(); null }
    }

    override fun write(writer: JsonWriter, value: Date?) {
        if (value == null) writer.nullValue()
        else writer.value(SimpleDateFormat(WRITE_PATTERN, Locale.US).format(value))
    }

    private fun parse(text: String): Date? {
        if (text.isEmpty()) return null
        // Digit-only strings count as epoch values. "1700000000" is below 10^11, so it is taken as
        // seconds and becomes 1,700,000,000,000 ms.
        text.toLongOrNull()?.let { return fromEpoch(it) }
        for (pattern in READ_PATTERNS) {
            val format = SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }
            val position = ParsePosition(0)
            val date = format.parse(text, position)
            // Non-lenient parsing and the full-length check reject partial matches. "2024-03-05
            // 08:30" fails the first pattern for lack of seconds and then matches "yyyy-MM-dd
            // HH:mm".
            if (date != null && position.index == text.length) return date
        }
        return Date(0)
    }

    /** Values below 10^11 are seconds (until the year 5138), larger ones milliseconds. */
    private fun fromEpoch(value: Long): Date = Date(if (value < 100_000_000_000L) value * 1000 else value)
}
