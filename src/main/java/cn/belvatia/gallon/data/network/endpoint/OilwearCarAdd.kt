/*
 * Describes creating a car: the caller supplies the whole params map, and the reply parses into
 * IdResponse.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.IdResponse
import cn.belvatia.gallon.data.network.ApiResource
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * No method override, so the HTTP method is ApiResource's default.
 */
class OilwearCarAdd(
    override val params: Map<String, Any>
) : ApiResource<IdResponse>() {
    override val path = "/v1/car/create"
    override val resultType: Type = object : TypeToken<IdResponse>() {}.type
}
