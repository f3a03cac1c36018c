/*
 * Uploads JPEG bytes as a multipart form carrying the token and a generated key, and returns the
 * public URL built from the token's domain; a non-2xx reply raises ApiException.Server with the
 * reply body.
 */
package cn.belvatia.gallon.data.network

import cn.belvatia.gallon.data.model.QiniuToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import kotlin.random.Random

object QiniuUploader {
    /** The setting `gallon.upload.url` (a system property) points uploads at another server. */
    private val UPLOAD_URL: String get() = System.getProperty("gallon.upload.url") ?: "https://upload.qiniup.com"
    private val client: OkHttpClient by lazy { OkHttpClient() }

    suspend fun uploadImage(data: ByteArray, token: QiniuToken): String = withContext(Dispatchers.IO) {
        // The key is the prefix ("cu/" when namePre is null), the epoch seconds and a six-digit
        // random number from 100000 to 999999, e.g. cu/<seconds>482913.jpg.
        val fileName = "${token.namePre ?: "cu/"}${System.currentTimeMillis() / 1000}${Random.nextInt(100000, 1000000)}.jpg"
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("token", token.uptoken)
            .addFormDataPart("key", fileName)
            .addFormDataPart("file", "image.jpg", data.toRequestBody("image/jpeg".toMediaType()))
            .build()
        val request = Request.Builder().url(UPLOAD_URL).post(body).build()
        client.newCall(request).execute().use { resp ->
            val postResponse = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                throw ApiException.Server(postResponse.ifEmpty { "upload failed" }, resp.code)
            }
            // The domain and the key are concatenated with no separator added.
            token.domain + fileName
        }
    }
}
