/*
 * Describes the request that changes the user's nickname: the string goes out as one form field,
 * and the reply parses into NicknameResponse.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.NicknameResponse
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 设置昵称：POST /v1/user/setNickname
 */
class SetNicknameEndpoint(
    private val nickname: String,
) : ApiResource<NicknameResponse>() {
    override val path = "/v1/user/setNickname"
    override val method = HttpMethod.POST_FORM
    /**
     * The nickname is passed as given, so an empty string or untrimmed text reaches the server
     * unchanged.
     */
    override val params: Map<String, String>
        get() = mapOf("nickname" to nickname)
    override val resultType: Type = object : TypeToken<NicknameResponse>() {}.type
}
