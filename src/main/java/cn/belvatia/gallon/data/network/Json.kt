/*
 * Holds one shared Gson with the lenient primitive, Date and NoData adapters registered, plus a
 * reified helper for parsing.
 */
package cn.belvatia.gallon.data.network

import cn.belvatia.gallon.data.model.NoData
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.util.Date

/**
 * Gson 配置：
 * - 注册 FlexiblePrimitiveAdapterFactory；Date / NoData 走自定义 adapter。
 */
object Json {
    val gson: Gson = GsonBuilder()
        .registerTypeAdapterFactory(FlexiblePrimitiveAdapterFactory)
        .registerTypeAdapter(Date::class.java, FlexibleDateAdapter)
        .registerTypeAdapter(NoData::class.java, NoDataAdapter)
        .create()

    /**
     * The anonymous TypeToken subclass keeps the full generic type, so fromJson<List<Foo>> yields
     * typed elements.
     */
    inline fun <reified T> fromJson(json: String): T =
        gson.fromJson(json, object : TypeToken<T>() {}.type)
}
