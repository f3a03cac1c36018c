/*
 * Retries a request once when the server answers with business code 10007. intercept reads the
 * JSON code from the response, logs in again through a separate plain OkHttpClient and passes the
 * new User to UserManager.login. It then rebuilds the request from its RequestSpec tag and
 * proceeds again with a retry header. A request with no tag, a failed login or a request that is
 * already a retry gets the first response back unchanged.
 */
package cn.belvatia.gallon.data.network

import cn.belvatia.gallon.data.model.LoginResponse
import cn.belvatia.gallon.data.model.ResponseData
import cn.belvatia.gallon.data.model.User
import cn.belvatia.gallon.manager.UserManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * 重认证拦截器：任何经挂载该拦截器的 OkHttpClient 发起的请求，只要统一响应码为
 * user_id 缺失（10007），就重新登录、把回执灌回 [UserManager]，并自动重试**恰好一次**。
 *
 * 只在业务码精确为 [MISSING_USER_ID] 时触发重认证；其它失败原样透传。
 * 最多重试一次（通过重试头防递归）。
 */
class ReauthInterceptor(
    private val gson: Gson = Json.gson,
) : Interceptor {

    /** 重登专用裸客户端：不挂自身，登录不触发重认证（防递归）。 */
    private val loginClient by lazy { OkHttpClient() }

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val response = chain.proceed(original)

        // 已是重试请求则不再重认证，避免无限循环
        if (original.header(RETRY_HEADER) != null) return response
        // A null code from an unreadable body passes straight through, the same as any code other
        // than 10007.
        if (businessCode(response) != MISSING_USER_ID) return response

        // user_id 缺失：重登并灌回 UserManager；再用新会话自动重试一次
        val spec = original.tag(RequestSpec::class.java) ?: return response
        val reloggedUser = relogin() ?: return response
        UserManager.login(reloggedUser)
        // The first response is closed only on this path, because every earlier return hands it
        // back to the caller still open.
        response.close()
        val retried = ApiRequest.build(spec.path, spec.params, spec.method).newBuilder()
            .header(RETRY_HEADER, "1")
            .build()
        // Because of the retry header, this second response is returned as it is, even if it
        // carries 10007 again.
        return chain.proceed(retried)
    }

    /** 解析响应体里的统一响应码（peekBody 不消费原 body）：先取 code，缺则取 errorCode；无法解析则 null。 */
    private fun businessCode(response: Response): Int? = runCatching {
        // A body longer than 1024 × 1024 = 1,048,576 bytes is cut off, and if the cut text fails
        // to parse, runCatching turns the result into null.
        val text = response.peekBody(MAX_PEEK_BYTES).string()
        gson.fromJson(text, ResponseData::class.java)?.let { it.code ?: it.errorCode }
    }.getOrNull()

    /** 重登一次（裸客户端，不触发重认证），返回由回执 userId 构造的用户。 */
    private fun relogin(): User? = runCatching {
        val resp = loginClient.newCall(ApiRequest.build("/v1/auth/login", emptyMap(), HttpMethod.POST_FORM)).execute()
        resp.use { r ->
            val text = r.body?.string() ?: return null
            val type = TypeToken.getParameterized(ResponseData::class.java, LoginResponse::class.java).type
            val data = gson.fromJson<ResponseData<LoginResponse>>(text, type)?.data
            data?.let { User(userId = it.userId.toString()) }
        }
    }.getOrNull()

    private companion object {
        /** 统一响应码：user_id 缺失。仅该码精确触发重认证。 */
        const val MISSING_USER_ID = 10007
        /** 标记请求已是重试，防止无限重认证/重试。 */
        const val RETRY_HEADER = "X-Gallon-Reauth-Retry"
        /** 仅查看响应体前缀取码，避免大响应整体读入内存。 */
        const val MAX_PEEK_BYTES = 1024L * 1024L
    }
}
