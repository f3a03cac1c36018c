/*
 * Maps user account, feedback and avatar operations onto endpoint requests sent through one
 * NetworkClient, which defaults to the shared instance. Image work follows one order: ask the
 * server for an upload token, upload the bytes with QiniuUploader to get a URL, then send that URL
 * in a later request. Feedback also attaches device and system strings read from android.os.Build.
 * Nothing here catches errors, so a failing request or upload ends the whole operation with the
 * exception.
 */
package cn.belvatia.gallon.data.repository

import android.os.Build

import cn.belvatia.gallon.data.model.ProfileBundle
import cn.belvatia.gallon.data.network.NetworkClient
import cn.belvatia.gallon.data.network.QiniuUploader
import cn.belvatia.gallon.data.network.endpoint.GetUserInfo
import cn.belvatia.gallon.data.network.endpoint.HeartbeatEndpoint
import cn.belvatia.gallon.data.network.endpoint.Login
import cn.belvatia.gallon.data.network.endpoint.QiniuTokenEndpoint
import cn.belvatia.gallon.data.network.endpoint.SetLabelEndpoint
import cn.belvatia.gallon.data.network.endpoint.SetNicknameEndpoint
import cn.belvatia.gallon.data.network.endpoint.SubmitFeedbackEndpoint
import cn.belvatia.gallon.data.network.endpoint.UpdateUserImageEndpoint

/**
 * 用户资料仓库默认实现，直接接到既有 Endpoint。
 */
class DefaultUserRepository(
    private val network: NetworkClient = NetworkClient.shared
) : UserRepository {

    override suspend fun userInfo(): ProfileBundle = network.sendWrapped(GetUserInfo())

    override suspend fun signOut() {
        // Any response value is discarded; only completion or a thrown error matters.
        network.sendWrapped(Login.Logout())
    }

    override suspend fun bindWechat(code: String) {
        network.sendWrapped(Login.BindWechat(code))
    }

    override suspend fun unbindWechat() {
        network.sendWrapped(Login.UnbindWechat())
    }

    /**
     * 最多取前 3 张截图逐张上传，再把图片地址与设备信息一并提交反馈。
     */
    override suspend fun submitFeedback(
        content: String,
        contact: String?,
        screenshots: List<ByteArray>
    ) {
        // For example, five screenshots give three uploads and the keys content_img_urls[0] to
        // [2], while an empty list gives no image keys.
        val urls = uploadFeedbackScreenshots(screenshots.take(3))
        val params = buildMap<String, String> {
            put("content", content)
            // The contact is trimmed, and the key is left out when it is null or blank.
            contact?.trim()?.takeIf { it.isNotEmpty() }?.let { put("contact_phone", it) }
            put("device", deviceName())
            put("system_version", systemVersion())
            put("app_version", "4.0.2")
            urls.forEachIndexed { index, url -> put("content_img_urls[$index]", url) }
        }
        network.sendWrapped(SubmitFeedbackEndpoint(params))
    }

    private suspend fun uploadFeedbackScreenshots(
        screenshots: List<ByteArray>
    ): List<String> {
        // Uploads run one after another, each with a freshly fetched token; if any one fails,
        // nothing is submitted.
        return screenshots.map { image ->
            val token = network.sendWrapped(QiniuTokenEndpoint())
            QiniuUploader.uploadImage(image, token)
        }
    }

    /**
     * 厂商与型号去空、去重后拼接；都为空时回退为 "Android"。
     */
    private fun deviceName(): String {
        // For example, "Xiaomi" and "Xiaomi" become "Xiaomi", while "Google" and "Pixel 7" become
        // "Google Pixel 7"; distinct is case-sensitive.
        val name = listOf(Build.MANUFACTURER, Build.MODEL)
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .joinToString(" ")
        return name.ifBlank { "Android" }
    }

    /**
     * For example, release 14 at SDK 34 gives "Android 14 (API 34)".
     */
    private fun systemVersion(): String =
        "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"

    /**
     * 保存昵称并返回服务端返回的昵称。
     */
    override suspend fun setNickname(nickname: String): String =
        network.sendWrapped(SetNicknameEndpoint(nickname)).nickname

    override suspend fun setLabel(label: Int) {
        network.sendWrapped(SetLabelEndpoint(label))
    }

    override suspend fun heartbeat() {
        network.sendWrapped(HeartbeatEndpoint())
    }

    /**
     * 上传头像：获取七牛 token、上传图片、更新用户头像地址，返回图片地址；任何一步报错即整体 throw。
     */
    override suspend fun uploadAvatar(imageData: ByteArray): String {
        val token = network.sendWrapped(QiniuTokenEndpoint())
        val url = QiniuUploader.uploadImage(imageData, token)
        // The profile is updated only after the upload has returned a URL.
        network.sendWrapped(UpdateUserImageEndpoint(url))
        return url
    }
}
