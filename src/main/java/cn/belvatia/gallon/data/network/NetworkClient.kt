/*
 * Runs API calls over OkHttp on the IO dispatcher and decodes the body with Gson, either directly
 * or through a ResponseData envelope. Both send methods go through execute, which builds the
 * request from the resource, blocks for the response and turns any non-2xx status into
 * ApiException.Http; sendWrapped then checks the envelope status before extracting data.
 */
package cn.belvatia.gallon.data.network

import cn.belvatia.gallon.data.model.NoData
import cn.belvatia.gallon.data.model.ResponseData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

/** OkHttp + ReauthInterceptor 的请求客户端。 */
class NetworkClient(
    private val httpClient: OkHttpClient = defaultClient,
    private val gson: Gson = Json.gson
) {
    /** plainResponse 端点：响应体直接是业务对象。 */
    suspend fun <T> sendPlain(resource: ApiResource<T>): T = withContext(Dispatchers.IO) {
        val data = execute(resource)
        // An empty body or a literal null parses to null and becomes EmptyData.
        gson.fromJson<T>(data, resource.resultType) ?: throw ApiException.EmptyData
    }

    /** 信封响应（ResponseData 包装）。 */
    suspend fun <T> sendWrapped(resource: ApiResource<T>): T = withContext(Dispatchers.IO) {
        val data = execute(resource)
        // Builds the envelope type at runtime, e.g. ResponseData<Foo> when resultType is Foo.
        val envelopeType = TypeToken.getParameterized(ResponseData::class.java, resource.resultType).type
        val env: ResponseData<T> = gson.fromJson(data, envelopeType)
        if (!env.status) {
            // errorCode is preferred; code is the fallback when it is absent.
            val code = env.errorCode ?: env.code
            throw ApiException.Server(env.error ?: "unknown error", code)
        }
        // When data is null, a NoData resource still succeeds, and any other type is reparsed from
        // the whole body, covering replies whose fields sit at the top level.
        env.data ?: if (resource.resultType == NoData::class.java) {
            @Suppress("UNCHECKED_CAST") (NoData() as T)
        } else {
            gson.fromJson<T>(data, resource.resultType) ?: throw ApiException.EmptyData
        }
    }

    private fun execute(resource: ApiResource<*>): String {
        val req = ApiRequest.build(resource.path, resource.params, resource.method)
        httpClient.newCall(req).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                // Falls back to the HTTP reason phrase when the error body is empty.
                val raw = body.ifEmpty {
                    resp.message
                }
                throw ApiException.Http(resp.code, raw)
            }
            return body
        }
    }

    companion object {
        val defaultClient: OkHttpClient by lazy {
            val builder = OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(ReauthInterceptor())

            builder.addInterceptor(
                HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }
            )

            builder.build()
        }
        val shared: NetworkClient by lazy { NetworkClient() }
    }
}
