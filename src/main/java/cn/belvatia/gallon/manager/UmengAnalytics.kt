package cn.belvatia.gallon.manager

import android.app.Application
import android.content.Context
import androidx.core.content.edit
import cn.belvatia.gallon.appContext
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

/**
 * Umeng analytics behind the privacy consent: before consent only the SDK's pre-init runs;
 * events and sign-ins are sent only after the full init. The consent itself is kept in
 * SharedPreferences, so a later launch starts at Main and initialises at once.
 */
object UmengAnalytics {
    private const val APP_KEY = "YOUR_UMENG_APP_KEY"
    private const val CHANNEL = "official"
    private const val PREFS = "privacy_store"
    private const val KEY_CONSENTED = "privacyConsented"

    @Volatile
    private var initialized = false

    private val prefs get() = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun preInit(app: Application) {
        UMConfigure.preInit(app, APP_KEY, CHANNEL)
        if (hasPrivacyConsented()) init()
    }

    fun hasPrivacyConsented(): Boolean = prefs.getBoolean(KEY_CONSENTED, false)

    /** Called on Welcome's agree and after every login, so the init runs only once. */
    fun markPrivacyConsentedAndInit() {
        prefs.edit(commit = true) { putBoolean(KEY_CONSENTED, true) }
        init()
    }

    fun track(event: String, props: Map<String, String> = emptyMap()) {
        if (initialized) MobclickAgent.onEventObject(appContext, event, props)
    }

    fun signIn(userId: String?, provider: String) {
        if (initialized && userId != null) MobclickAgent.onProfileSignIn(provider, userId)
    }

    fun signOff() {
        if (initialized) MobclickAgent.onProfileSignOff()
    }

    private fun init() {
        synchronized(this) {
            if (initialized) return
            UMConfigure.submitPolicyGrantResult(appContext, true)
            UMConfigure.init(appContext, APP_KEY, CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "")
            initialized = true
        }
    }
}
