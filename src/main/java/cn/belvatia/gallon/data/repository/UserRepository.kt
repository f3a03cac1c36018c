/*
 * Declares the suspend calls for the user's profile and account: sign-out, WeChat binding,
 * feedback with screenshot bytes, nickname, label, heartbeat and avatar upload.
 */
package cn.belvatia.gallon.data.repository

import cn.belvatia.gallon.data.model.ProfileBundle

/** 用户资料数据访问 */
interface UserRepository {
    suspend fun userInfo(): ProfileBundle
    suspend fun signOut()
    suspend fun bindWechat(code: String)
    suspend fun unbindWechat()
    suspend fun submitFeedback(content: String, contact: String?, screenshots: List<ByteArray>)
    suspend fun setNickname(nickname: String): String
    suspend fun setLabel(label: Int)
    suspend fun heartbeat()
    suspend fun uploadAvatar(imageData: ByteArray): String // 返回图片地址
}
