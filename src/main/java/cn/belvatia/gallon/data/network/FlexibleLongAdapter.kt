/*
 * Reads any JSON value as a Long instead of failing on a type mismatch, and writes a Long back as
 * a plain number or null.
 */
package cn.belvatia.gallon.data.network

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Long：null → null；Number → 截尾；Boolean → 1/0；String → parse，失败为 0；其它 → 0。 */
internal object FlexibleLongAdapter : TypeAdapter<Long?>() {
    override fun read(reader: JsonReader): Long? = when (reader.peek()) {
        JsonToken.NULL -> { reader.nextNull(); null }
        // Fractions are truncated toward zero: 3.9 becomes 3 and -2.5 becomes -2.
        JsonToken.NUMBER -> reader.nextDouble().toLong()
        JsonToken.BOOLEAN -> if (reader.nextBoolean()) 1L else 0L
        // Tries an integer parse first, then a decimal one: " 42 " gives 42, "1.9" gives 1 and
        // "abc" gives 0.
        JsonToken.STRING -> reader.nextString().trim().let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() ?: 0L }
        else -> { reader.skipValue(); 0L }
    }

    override fun write(writer: JsonWriter, value: Long?) {
        if (value == null) writer.nullValue() else writer.value(value)
    }
}
