/*
 * Describes the request that swaps the push token on the server: the old and new tokens are sent
 * together in one form POST, and the reply carries no data.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.NoData
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 更新推送令牌：POST /v1/auth/updateDeviceToken
 *
 * 参数是 oldDeviceToken + newDeviceToken。
 */
class UpdateDeviceTokenEndpoint(
    private val oldDeviceToken: String,
    private val newDeviceToken: String,
) : ApiResource<NoData>() {
    override val path = "/v1/auth/updateDeviceToken"
    override val method = HttpMethod.POST_FORM
    override val params: Map<String, String>
        get() = mapOf(
            "old_device_token" to oldDeviceToken,
            "new_device_token" to newDeviceToken,
        )
    override val resultType: Type = object : TypeToken<NoData>() {}.type
}
