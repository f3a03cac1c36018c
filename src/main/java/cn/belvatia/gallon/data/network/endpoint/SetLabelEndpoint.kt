/*
 * Describes the request that sets the user's label, sending one integer as a form field and
 * expecting no data in the reply.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.NoData
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 设置用户标签：POST /v1/user/setLabel
 */
class SetLabelEndpoint(
    private val label: Int,
) : ApiResource<NoData>() {
    override val path = "/v1/user/setLabel"
    override val method = HttpMethod.POST_FORM
    /**
     * The label is sent unchanged under the key label, so any range check on its value is left to
     * the caller.
     */
    override val params: Map<String, Int>
        get() = mapOf("label" to label)
    override val resultType: Type = object : TypeToken<NoData>() {}.type
}
