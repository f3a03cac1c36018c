package cn.belvatia.gallon.manager

import android.content.Context
import androidx.core.content.edit
import cn.belvatia.gallon.appContext
import cn.belvatia.gallon.data.model.User
import cn.belvatia.gallon.data.network.Json
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The signed-in user, kept in SharedPreferences so it survives a restart. Every change goes
 * through one lock, because ReauthInterceptor calls [login] from OkHttp's threads.
 */
object UserManager {
    private const val PREFS = "user_store"
    private const val KEY_USER = "currentUser"

    private val prefs get() = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private val state = MutableStateFlow(
        prefs.getString(KEY_USER, null)
            ?.let { json -> runCatching { Json.gson.fromJson(json, User::class.java) }.getOrNull() }
    )

    val userFlow: StateFlow<User?> = state.asStateFlow()

    /** Logged in means a bound phone or a bound WeChat account, as the profile and main screens read it. */
    fun isLoggedIn(): Boolean = state.value?.let { it.boundPhone || it.boundWechat } ?: false

    fun login(user: User) = store(user)

    fun logout() = store(null)

    /** Applies [transform] to the current user; does nothing when nobody is signed in. */
    fun updateUser(transform: (User) -> User) = synchronized(this) {
        state.value?.let { store(transform(it)) }
    }

    private fun store(user: User?) = synchronized(this) {
        prefs.edit(commit = true) {
            if (user == null) remove(KEY_USER) else putString(KEY_USER, Json.gson.toJson(user))
        }
        state.value = user
    }
}
