package cn.belvatia.gallon.data.client

/** 微信授权结果 */
data class WeChatAuthResult(
    val code: String, val state: String,
    val lang: String? = null, val country: String? = null,
)
