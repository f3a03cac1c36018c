/*
 * Describes the request that edits an expense record, a form POST whose fields the caller
 * supplies, with the reply parsed as a Boolean.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 修改消费记录：POST /v1/cost/update
 */
class UpdateExpenseEndpoint(
    override val params: Map<String, Any?>,
) : ApiResource<Boolean>() {
    override val path = "/v1/cost/update"
    override val method = HttpMethod.POST_FORM
    /**
     * The Boolean result type means the reply body is expected to parse as a bare true or false
     * value.
     */
    override val resultType: Type = object : TypeToken<Boolean>() {}.type
}
