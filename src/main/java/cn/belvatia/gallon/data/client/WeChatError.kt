/*
 * Typed WeChat failures whose exception message is the text shown to the user; subclasses that
 * take a detail fall back to a default when it is null.
 */
package cn.belvatia.gallon.data.client

/** 微信相关错误 */
sealed class WeChatError(message: String) : Exception(message) {
    object UserCancelled : WeChatError("已取消授权")
    class Denied(detail: String?) : WeChatError(detail ?: "用户拒绝授权")
    class SentFailed(detail: String?) : WeChatError(detail ?: "微信请求发送失败")
    object NotInstalled : WeChatError("未安装微信")
    object Unsupported : WeChatError("当前微信版本不支持该操作")
    /**
     * Unknown(-5, null) yields "微信错误 (-5)", while Unknown(-5, "x") yields "[-5] x".
     */
    class Unknown(val code: Int, detail: String?) : WeChatError(detail?.let { "[$code] $it" } ?: "微信错误 ($code)")
}
