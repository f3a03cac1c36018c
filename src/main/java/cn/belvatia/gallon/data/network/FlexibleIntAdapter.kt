/*
 * Lets Gson read integers sent as numbers, booleans or numeric strings. Unreadable values become
 * 0, JSON null gives null, and writing gives the plain number.
 */
package cn.belvatia.gallon.data.network

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Int：null → null；Number → 截尾；Boolean → 1/0；String → parse，失败为 0；其它 → 0。 */
internal object FlexibleIntAdapter : TypeAdapter<Int?>() {
    override fun read(reader: JsonReader): Int? = when (reader.peek()) {
        JsonToken.NULL -> { reader.nextNull(); null }
        // toInt truncates toward zero, so 3.9 gives 3 and -3.9 gives -3.
        JsonToken.NUMBER -> reader.nextDouble().toInt()
        JsonToken.BOOLEAN -> if (reader.nextBoolean()) 1 else 0
        // "12.7" fails toIntOrNull, so it is read as a double and truncated to 12.
        JsonToken.STRING -> reader.nextString().trim().let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() ?: 0 }
        else -> { reader.skipValue(); 0 }
    }

    override fun write(writer: JsonWriter, value: Int?) {
        if (value == null) writer.nullValue() else writer.value(value)
    }
}
