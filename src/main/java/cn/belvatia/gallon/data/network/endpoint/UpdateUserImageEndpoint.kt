/*
 * Describes the request that updates the user's avatar, sending one image URL as a form field and
 * expecting no data in the reply.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.NoData
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 更新个人头像：POST /v1/user/updateAvatar
 */
class UpdateUserImageEndpoint(
    private val imageUrl: String,
) : ApiResource<NoData>() {
    override val path = "/v1/user/updateAvatar"
    override val method = HttpMethod.POST_FORM
    override val params: Map<String, String>
        get() = mapOf("imgurl" to imageUrl)
    override val resultType: Type = object : TypeToken<NoData>() {}.type
}
