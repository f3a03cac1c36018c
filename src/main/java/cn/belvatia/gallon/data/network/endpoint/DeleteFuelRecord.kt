/*
 * Describes a form-encoded POST that deletes one fuel record by its id and decodes a Boolean
 * reply.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class DeleteFuelRecord(private val id: Int) : ApiResource<Boolean>() {
    override val path: String = "/v1/refuel/delete"
    override val method: HttpMethod = HttpMethod.POST_FORM
    override val params: Map<String, Int> get() = mapOf("id" to id)
    /**
     * The anonymous TypeToken subclass keeps the Boolean type available at runtime for Gson.
     */
    override val resultType: Type = object : TypeToken<Boolean>() {}.type
}
