package cn.belvatia.gallon.data.network

/**
 * 请求构建所需的最小信息（path + method + params）。
 *
 * 作为 OkHttp Request 的 tag 随请求出行，
 * 以便 [ReauthInterceptor] 在触发重认证后能按原请求意图重建并重试。
 */
class RequestSpec(
    val path: String,
    val method: HttpMethod,
    val params: Map<String, Any?>,
)
