/*
 * Describes a GET request for the user's profile that overrides no params and decodes a
 * ProfileBundle through the TypeToken below.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.ProfileBundle
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class GetUserInfo : ApiResource<ProfileBundle>() {
    override val path: String = "/v1/user/profile"
    override val method: HttpMethod = HttpMethod.GET
    override val resultType: Type = object : TypeToken<ProfileBundle>() {}.type
}
