/*
 * Lets Gson read doubles sent as numbers, booleans or numeric strings. Unreadable values become
 * 0.0 instead of failing the whole response, and only JSON null gives null.
 */
package cn.belvatia.gallon.data.network

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Double：null → null；Number 原样；Boolean → 1/0；String → parse，失败为 0；其它 → 0。 */
internal object FlexibleDoubleAdapter : TypeAdapter<Double?>() {
    override fun read(reader: JsonReader): Double? = when (reader.peek()) {
        JsonToken.NULL -> { reader.nextNull(); null }
        JsonToken.NUMBER -> reader.nextDouble()
        JsonToken.BOOLEAN -> if (reader.nextBoolean()) 1.0 else 0.0
        // " 6.5 " reads as 6.5, while "" and "n/a" read as 0.0.
        JsonToken.STRING -> reader.nextString().trim().toDoubleOrNull() ?: 0.0
        else -> { reader.skipValue(); 0.0 }
    }

    override fun write(writer: JsonWriter, value: Double?) {
        if (value == null) writer.nullValue() else writer.value(value)
    }
}
