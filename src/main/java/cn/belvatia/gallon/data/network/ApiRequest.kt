package cn.belvatia.gallon.data.network

import cn.belvatia.gallon.manager.UserManager
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

object ApiRequest {
    /**
     * Builds the request at the time of the call, so a retry after a re-login carries the new
     * user. The signed-in user's id goes along as `user_id` unless the params name one; null
     * values are left out. The [RequestSpec] tag lets ReauthInterceptor rebuild the request.
     */
    fun build(path: String, params: Map<String, Any?>, method: HttpMethod): Request {
        val fields = buildMap {
            UserManager.userFlow.value?.userId?.let { put("user_id", it) }
            params.forEach { (key, value) -> if (value != null) put(key, value.toString()) }
        }
        val url = (Network.getBaseUrl() + path).toHttpUrl()
        val builder = Request.Builder().tag(RequestSpec::class.java, RequestSpec(path, method, params))
        return when (method) {
            HttpMethod.GET -> builder.url(
                url.newBuilder().apply { fields.forEach { (key, value) -> addQueryParameter(key, value) } }.build()
            )
            HttpMethod.POST_FORM -> builder.url(url).post(
                FormBody.Builder().apply { fields.forEach { (key, value) -> add(key, value) } }.build()
            )
        }.build()
    }
}
