package cn.belvatia.gallon.data.network

import java.lang.reflect.Type

/**
 * One server call: where it goes, how, with which fields, and the type of the envelope's `data`.
 * Most calls are writes, so a resource that names no method is sent as a form POST.
 */
abstract class ApiResource<T> {
    abstract val path: String
    open val method: HttpMethod = HttpMethod.POST_FORM
    open val params: Map<String, Any?> = emptyMap()
    abstract val resultType: Type
}
