/*
 * Stores the running Application in a static field at creation, then pre-initializes analytics and
 * registers the WeChat client. Calling getInstance before onCreate throws, because the lateinit
 * field is not yet set.
 */
package cn.belvatia.gallon

import android.app.Application

import cn.belvatia.gallon.data.client.AndroidWeChatClient
import cn.belvatia.gallon.manager.UmengAnalytics

class GallonApplication : Application() {
  override fun onCreate() {
    super.onCreate()
    instance = this
    // 预初始化需要在应用启动的时候
    UmengAnalytics.preInit(this)
    // 初始化微信客户端
    AndroidWeChatClient.register()
  }

  companion object {
    private lateinit var instance: GallonApplication

    fun getInstance(): GallonApplication = instance
  }
}
