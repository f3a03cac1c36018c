/*
 * Lets endpoints with no meaningful payload parse: any JSON value is skipped and yields a fresh
 * NoData, and writing always emits {}.
 */
package cn.belvatia.gallon.data.network

import cn.belvatia.gallon.data.model.NoData
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/** NoData：吞掉任何 JSON 内容变成空对象；写出为空对象。 */
internal object NoDataAdapter : TypeAdapter<NoData>() {
    override fun read(reader: JsonReader): NoData { reader.skipValue(); return NoData() }
    override fun write(writer: JsonWriter, value: NoData?) {
        writer.beginObject(); writer.endObject()
    }
}
