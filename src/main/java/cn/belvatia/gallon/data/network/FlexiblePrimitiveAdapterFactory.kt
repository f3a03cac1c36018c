/*
 * Gson factory that hands out lenient adapters for Int, Long, Double and Boolean, so a mismatched
 * JSON value is coerced instead of raising a parse error; returning null for any other type lets
 * Gson fall through to its next factory.
 */
package cn.belvatia.gallon.data.network

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken

/**
 * 把 Gson 默认的严格 primitive 适配换成宽容版：
 * - Int / Long / Double / Boolean（含装箱类型）
 * - 其它类型返回 null，交给 Gson 默认处理
 */
internal object FlexiblePrimitiveAdapterFactory : TypeAdapterFactory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val raw = type.rawType
        return when (raw) {
            // Both the primitive and the boxed class are matched, since a Kotlin Int field becomes
            // int or Integer depending on nullability.
            Int::class.javaPrimitiveType, Int::class.javaObjectType ->
                FlexibleIntAdapter as TypeAdapter<T>
            Long::class.javaPrimitiveType, Long::class.javaObjectType ->
                FlexibleLongAdapter as TypeAdapter<T>
            Double::class.javaPrimitiveType, Double::class.javaObjectType ->
                FlexibleDoubleAdapter as TypeAdapter<T>
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType ->
                FlexibleBooleanAdapter as TypeAdapter<T>
            else -> null
        }
    }
}
