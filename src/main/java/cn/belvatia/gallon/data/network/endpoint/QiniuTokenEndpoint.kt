/*
 * Describes a form POST that fetches an upload token; it adds no params of its own, and its path
 * has no "/v1" prefix, unlike the other endpoints here.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.QiniuToken
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class QiniuTokenEndpoint : ApiResource<QiniuToken>() {
    override val path: String = "/qiniu/uptoken"
    override val method: HttpMethod = HttpMethod.POST_FORM
    override val resultType: Type = object : TypeToken<QiniuToken>() {}.type
}
