/*
 * Describes a form-encoded POST that creates or updates a fuel record from a caller-built
 * parameter map, decoding a Boolean reply.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class FuelEntry(override val params: Map<String, Any>, private val isUpdate: Boolean) : ApiResource<Boolean>() {
    override val method: HttpMethod = HttpMethod.POST_FORM
    /**
     * Only the path depends on isUpdate; the same params map is sent either way, so the caller
     * supplies every field for both cases.
     */
    override val path: String get() = if (isUpdate) "/v1/refuel/update" else "/v1/refuel/create"
    override val resultType: Type = object : TypeToken<Boolean>() {}.type
}
