/*
 * Describes the user heartbeat request, whose response is decoded as NoData through the anonymous
 * TypeToken that keeps this type available to Gson at runtime.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.NoData
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/** 使用心跳：POST_FORM，无参数。 */
class HeartbeatEndpoint : ApiResource<NoData>() {
    override val path: String = "/v1/user/heartbeat"
    override val method: HttpMethod = HttpMethod.POST_FORM
    override val resultType: Type = object : TypeToken<NoData>() {}.type
}
