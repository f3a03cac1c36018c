/*
 * Wraps the WeChat SDK so that login can be awaited as a suspend call, and also opens
 * customer-service chats. requestAuth stores its continuation in pendingAuth, guarded by lock,
 * then sends the request. The response arrives later through handleIntent, then
 * eventHandler.onResp, then completeAuth, which takes the stored continuation and resumes it. The
 * activity that receives WeChat's callback intent must pass that intent to handleIntent; otherwise
 * requestAuth stays suspended until it is cancelled.
 */
package cn.belvatia.gallon.data.client

import android.content.Intent
import cn.belvatia.gallon.appContext
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object AndroidWeChatClient : WeChatClient {
    private val lock = Any()

    /**
     * Holds at most one waiting auth call. completeAuth clears it, and so does cancellation of
     * that same continuation.
     */
    private var pendingAuth: CancellableContinuation<WeChatAuthResult>? = null

    /**
     * Created on first use and registered once at that point, so register() registers the app
     * again.
     */
    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(appContext, WeChatConfig.APP_ID, true).also {
            it.registerApp(WeChatConfig.APP_ID)
        }
    }

    private val eventHandler = object : IWXAPIEventHandler {
        override fun onReq(req: BaseReq) = Unit

        override fun onResp(resp: BaseResp) {
            // Only login responses complete the pending call; customer-service and other responses
            // are ignored here.
            if (resp.type != ConstantsAPI.COMMAND_SENDAUTH) return
            if (resp !is SendAuth.Resp) return

            val result = when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    // A successful status with a missing or blank code is still reported as a
                    // failure.
                    val code = resp.code.orEmpty()
                    if (code.isBlank()) {
                        WeChatError.SentFailed("微信授权未返回 code")
                    } else {
                        WeChatAuthResult(
                            code = code,
                            state = resp.state.orEmpty(),
                            lang = resp.lang,
                            country = resp.country
                        )
                    }
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> WeChatError.UserCancelled
                BaseResp.ErrCode.ERR_AUTH_DENIED -> WeChatError.Denied(resp.errStr)
                BaseResp.ErrCode.ERR_UNSUPPORT -> WeChatError.Unsupported
                BaseResp.ErrCode.ERR_SENT_FAILED -> WeChatError.SentFailed(resp.errStr)
                else -> WeChatError.Unknown(resp.errCode, resp.errStr)
            }
            completeAuth(result)
        }
    }

    fun register(): Boolean = api.registerApp(WeChatConfig.APP_ID)

    override fun isInstalled(): Boolean = api.isWXAppInstalled()

    override suspend fun requestAuth(scope: String, state: String): WeChatAuthResult {
        // Checked before suspending, so a missing app never takes the pending slot.
        if (!isInstalled()) throw WeChatError.NotInstalled
        return suspendCancellableCoroutine { continuation ->
            synchronized(lock) {
                // A second concurrent request fails at once and leaves the first one waiting.
                if (pendingAuth != null) {
                    continuation.resumeWithException(WeChatError.SentFailed("已有微信授权请求正在进行"))
                    return@suspendCancellableCoroutine
                }
                pendingAuth = continuation
            }
            continuation.invokeOnCancellation {
                synchronized(lock) {
                    // The identity check stops a cancelled call from clearing a newer request that
                    // has since taken the slot.
                    if (pendingAuth === continuation) pendingAuth = null
                }
            }
            val request = SendAuth.Req().apply {
                this.scope = scope
                this.state = state
                this.transaction = "wechat_auth_${System.currentTimeMillis()}"
            }
            // A send that is refused locally resolves the call at once through completeAuth, which
            // also frees the slot.
            if (!api.sendReq(request)) {
                completeAuth(WeChatError.SentFailed(null))
            }
        }
    }

    override fun openCustomerService(corpId: String, url: String): Boolean {
        // Returns false instead of throwing, unlike requestAuth.
        if (!isInstalled()) return false
        // 微信版本过低时不支持打开客服会话
        if (api.wxAppSupportAPI < Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) return false
        val req = WXOpenCustomerServiceChat.Req().apply {
            this.corpId = corpId
            this.url = url
            this.transaction = "wechat_customer_service_${System.currentTimeMillis()}"
        }
        return api.sendReq(req)
    }

    /**
     * Returns the SDK's own result for whether it handled the intent.
     */
    fun handleIntent(intent: Intent): Boolean = api.handleIntent(intent, eventHandler)

    private fun completeAuth(result: Any) {
        // Taking and clearing the slot under the lock means only the first completion resumes the
        // caller; later or duplicate responses find null and return. Resuming happens outside the
        // lock.
        val continuation = synchronized(lock) {
            pendingAuth.also { pendingAuth = null }
        } ?: return
        when (result) {
            is WeChatAuthResult -> continuation.resume(result)
            is Throwable -> continuation.resumeWithException(result)
        }
    }
}
