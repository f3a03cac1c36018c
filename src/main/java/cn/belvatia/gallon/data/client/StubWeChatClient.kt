/*
 * WeChat client that reports WeChat as missing and refuses every action.
 */
package cn.belvatia.gallon.data.client

/** 占位实现：授权调用即抛 Unsupported */
object StubWeChatClient : WeChatClient {
    override fun isInstalled(): Boolean = false
    @Throws(WeChatError.Unsupported::class)
    override suspend fun requestAuth(scope: String, state: String): WeChatAuthResult {
        // Every auth call fails with Unsupported, so callers reach their WeChatError handling
        // instead of getting a result.
        throw WeChatError.Unsupported
    }
    override fun openCustomerService(corpId: String, url: String): Boolean = false
}
