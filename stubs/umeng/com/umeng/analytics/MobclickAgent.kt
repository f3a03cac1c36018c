// Stand-in for the Umeng analytics SDK (com.umeng.umsdk:common), which no registry reachable here
// serves: only the members UmengAnalytics calls. Events go to the log, nowhere else.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    @JvmStatic
    fun onEventObject(context: Context, eventId: String, map: Map<String, Any>) {
        Log.d("MobclickAgent", "event $eventId $map")
    }

    @JvmStatic
    fun onProfileSignIn(provider: String, userId: String) {
        Log.d("MobclickAgent", "signIn $provider $userId")
    }

    @JvmStatic
    fun onProfileSignOff() {
        Log.d("MobclickAgent", "signOff")
    }
}
