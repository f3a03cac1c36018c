/*
 * Has no UI: it passes each WeChat callback intent to AndroidWeChatClient and then closes at once.
 */
package cn.belvatia.gallon.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.belvatia.gallon.data.client.AndroidWeChatClient

/**
 * 本 Activity 不展示 UI，仅把回跳 Intent 交给 [AndroidWeChatClient] 处理。
 */
class WXEntryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AndroidWeChatClient.handleIntent(intent)
        finish()
    }
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls return this callback, not the one
        // that launched the activity.
        setIntent(intent)
        AndroidWeChatClient.handleIntent(intent)
        finish()
    }
}
