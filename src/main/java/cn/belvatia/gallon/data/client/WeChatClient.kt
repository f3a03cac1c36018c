package cn.belvatia.gallon.data.client

/**
 * 微信 SDK 客户端契约：授权、客服。
 */
interface WeChatClient {
    /** 微信是否安装 */
    fun isInstalled(): Boolean

    /**
     * 第三方应用授权登录 — 返回 code
     * @param scope 申请的域
     * @param state 随机串，校验由调用方负责
     * @throws WeChatError
     */
    @Throws(WeChatError.NotInstalled::class, WeChatError.Unsupported::class)
    suspend fun requestAuth(scope: String, state: String): WeChatAuthResult

    /**
     * 唤起企业微信客服
     * @return 是否成功发出唤起请求
     */
    fun openCustomerService(corpId: String, url: String): Boolean
}
