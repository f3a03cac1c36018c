// Stand-in for the Umeng common SDK (com.umeng.umsdk:common), which no registry reachable here
// serves: only the members UmengAnalytics calls. It keeps the init state and sends nothing.
package com.umeng.commonsdk

import android.content.Context
import android.util.Log

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @Volatile
    var policyGranted = false
        private set

    @Volatile
    var appKey: String? = null
        private set

    @JvmStatic
    fun preInit(context: Context, appKey: String, channel: String) {
        Log.d("UMConfigure", "preInit $appKey/$channel")
    }

    @JvmStatic
    fun submitPolicyGrantResult(context: Context, granted: Boolean) {
        policyGranted = granted
    }

    @JvmStatic
    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {
        check(policyGranted) { "init before the privacy policy was granted" }
        this.appKey = appKey
        Log.d("UMConfigure", "init $appKey/$channel")
    }
}
