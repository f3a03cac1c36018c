/*
 * Lets Gson read booleans the server may send as numbers or strings, so a Boolean? field survives
 * mixed encodings. Writing gives a plain JSON boolean, or null.
 */
package cn.belvatia.gallon.data.network

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Boolean：null → null；Number → 非 0 为 true；String → "true"/非 0 数字为 true；其它 → false。 */
internal object FlexibleBooleanAdapter : TypeAdapter<Boolean?>() {
    override fun read(reader: JsonReader): Boolean? = when (reader.peek()) {
        JsonToken.NULL -> { reader.nextNull(); null }
        JsonToken.BOOLEAN -> reader.nextBoolean()
        JsonToken.NUMBER -> reader.nextDouble() != 0.0
        JsonToken.STRING -> reader.nextString().trim().let {
            // The string is trimmed first. "1" and "2.5" give true, while "0", "yes" and "" give
            // false, because a string that does not parse counts as 0.0.
            it.equals("true", ignoreCase = true) || (it.toDoubleOrNull() ?: 0.0) != 0.0
        }
        else -> { reader.skipValue(); false }
    }

    override fun write(writer: JsonWriter, value: Boolean?) {
        if (value == null) writer.nullValue() else writer.value(value)
    }
}
