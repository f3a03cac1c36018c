/*
 * Holds the state of the profile screen and runs its account actions: loading, logout, account
 * cancellation, WeChat bind and unbind, nickname and avatar changes. Every action runs in
 * viewModelScope, and each one writes its result into the shared uiState. A success also pushes
 * the change into UserManager, and results go to the one-off messages stream. Loads start again
 * whenever the logged-in user or the car list changes. Each action has its own in-flight flag, so
 * a repeat tap is ignored until the last one has finished.
 */
package cn.belvatia.gallon.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.belvatia.gallon.data.client.AndroidWeChatClient
import cn.belvatia.gallon.data.client.CarChangeNotifier
import cn.belvatia.gallon.data.client.CarClient
import cn.belvatia.gallon.data.client.DefaultCarClient
import cn.belvatia.gallon.data.client.WeChatClient
import cn.belvatia.gallon.data.client.WeChatError
import cn.belvatia.gallon.data.model.ProfileBundle
import cn.belvatia.gallon.data.model.User
import cn.belvatia.gallon.data.repository.CarRepository
import cn.belvatia.gallon.data.repository.DefaultCarRepository
import cn.belvatia.gallon.data.repository.DefaultUserRepository
import cn.belvatia.gallon.data.repository.UserRepository
import cn.belvatia.gallon.manager.UmengAnalytics
import cn.belvatia.gallon.manager.UserManager
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val repository: UserRepository,
    private val carRepository: CarRepository,
    private val carClient: CarClient,
    private val weChat: WeChatClient,
) : ViewModel() {

    /**
     * Starts as Loading. After the first Success, a failed or repeated load never sends it back to
     * Loading or Error, so content stays on screen.
     */
    private val _uiState = MutableStateFlow<ProfileUiState>(ProfileUiState.Loading)
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    /**
     * Each in-flight flag is set before its coroutine starts and cleared when it ends, on success
     * and on failure alike, so the matching action works again afterwards.
     */
    private val _avatarUploading = MutableStateFlow(false)
    val avatarUploading: StateFlow<Boolean> = _avatarUploading.asStateFlow()

    private val _settingNickname = MutableStateFlow(false)
    val settingNickname: StateFlow<Boolean> = _settingNickname.asStateFlow()

    private val _unbindingWechat = MutableStateFlow(false)
    val unbindingWechat: StateFlow<Boolean> = _unbindingWechat.asStateFlow()

    private val _bindingWechat = MutableStateFlow(false)
    val bindingWechat: StateFlow<Boolean> = _bindingWechat.asStateFlow()

    // 账号注销进行中标记：防止重复提交
    private val _accountCancelling = MutableStateFlow(false)
    val accountCancelling: StateFlow<Boolean> = _accountCancelling.asStateFlow()

    /**
     * tryEmit never suspends. With no collector the message is simply lost, and once four messages
     * are waiting for a slow collector, any further ones are dropped.
     */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val messages: SharedFlow<String> = _messages.asSharedFlow()

    // 最近一次 load 任务；新 load 开始时取消旧的，避免过时结果回写 uiState。
    private var loadJob: Job? = null

    /**
     * A constructor with no arguments lets the default ViewModel factory build this class, using
     * the default repositories and clients.
     */
    constructor() : this(
        repository = DefaultUserRepository(),
        carRepository = DefaultCarRepository(),
        carClient = DefaultCarClient(),
        weChat = AndroidWeChatClient,
    )

    /**
     * There are two separate collectors so that either source can trigger a reload. Both run until
     * the ViewModel is cleared.
     */
    init {
        // 登录态变化即重新拉取"我的"信息。
        viewModelScope.launch {
            UserManager.userFlow.collect { load() }
        }
        // 车辆变更后重新拉取"我的"信息。
        viewModelScope.launch {
            CarChangeNotifier.changes.collect { load() }
        }
    }

    fun refresh() = load()

    fun retry() = load()

    /**
     * Each call cancels the job before it and keeps only the newest one, so only one fetch is in
     * flight at a time.
     */
    private fun load() {
        // 取消上一轮未完成的 load，避免把已过时的结果写回 UI。
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // 仅当尚未拉到数据时才进入 Loading。
            if (_uiState.value !is ProfileUiState.Success) _uiState.value = ProfileUiState.Loading
            runCatching { repository.userInfo() }
                .onSuccess {
                    _uiState.value = ProfileUiState.Success(it)
                }
                .onFailure {
                    // 已是 Success 时不覆盖为 Error，保留当前内容；仅在尚未成功时才呈现 Error。
                    if (_uiState.value !is ProfileUiState.Success) {
                        // This branch runs only when no data has ever loaded. A logged-out user
                        // gets an empty user instead of an error screen.
                        _uiState.value = if (UserManager.isLoggedIn()) {
                            ProfileUiState.Error(it.message ?: "加载失败")
                        } else {
                            // 未登录时以空用户的 Success 呈现，页面保持可浏览。
                            ProfileUiState.Success(ProfileBundle(user = User()))
                        }
                    }
                }
        }
    }

    /**
     * A failed remote sign-out is ignored, so the local session is cleared and the message shown
     * either way.
     */
    fun logout() {
        viewModelScope.launch {
            runCatching { repository.signOut() }
            clearSession("已退出登录,本机仍保留本地数据。")
        }
    }

    /**
     * This needs loaded data because the car ids to delete come from it. Without Success it does
     * nothing and leaves the flag unset.
     */
    fun cancelAccount() {
        // 提交期间直接忽略重复触发；未成功拉取到信息前也不允许提交
        if (_accountCancelling.value) return
        val info = (_uiState.value as? ProfileUiState.Success)?.userInfo
            ?: return
        _accountCancelling.value = true
        viewModelScope.launch {
            val cancelled = runCatching {
                val ids = info.cars.map { it.id }
                // If any delete or the sign-out throws, the whole attempt counts as failed, and
                // the session is kept.
                cancelAccountRemote(ids, carRepository, repository)
            }
            if (cancelled.isSuccess) {
                clearSession("账号已注销")
                // 会话清空后直接过渡到空用户信息，不进入 Loading。
                _uiState.value = ProfileUiState.Success(ProfileBundle(user = User()))
                _accountCancelling.value = false
            } else {
                // 注销失败：恢复可提交状态
                _messages.tryEmit(
                    cancelled.exceptionOrNull()?.message ?: "注销失败，请稍后重试",
                )
                _accountCancelling.value = false
            }
        }
    }

    /** 绑定微信（需已绑定手机号；成功后刷新“我的”信息）。 */
    fun bindWechat() {
        // Checks run in order: already binding, no loaded data, already bound. Each returns
        // without a message. Only a missing phone binding tells the user why.
        if (_bindingWechat.value) return
        val current = (_uiState.value as? ProfileUiState.Success)?.userInfo ?: return
        if (current.user.boundWechat) return
        if (!current.user.boundPhone) {
            _messages.tryEmit("请先绑定手机号")
            return
        }
        _bindingWechat.value = true
        viewModelScope.launch {
            // A fresh random state for each attempt ties the reply to this request.
            val state = UUID.randomUUID().toString()
            runCatching {
                val auth = weChat.requestAuth("snsapi_userinfo", state)
                // An empty returned state skips the check. A state that doesn't match, for example
                // "abc" against the sent UUID, is turned into a Denied failure before binding.
                if (auth.state.isNotEmpty() && auth.state != state) {
                    throw WeChatError.Denied("微信授权状态校验失败")
                }
                repository.bindWechat(auth.code)
            }.onSuccess {
                // 仅在“我的”信息已加载(Success)时才写入绑定状态；
                // 随后同步 UserManager 并重新拉取信息。
                val loaded = _uiState.value
                if (loaded is ProfileUiState.Success) {
                    _uiState.value = ProfileUiState.Success(
                        loaded.userInfo.copy(user = loaded.userInfo.user.copy(boundWechat = true)),
                    )
                }
                UserManager.updateUser { it.copy(boundWechat = true) }
                UmengAnalytics.track("wechat_bind_success")
                _messages.tryEmit("微信已绑定")
                // This reload runs after the local state is patched, so the bound state shows at
                // once and the server copy replaces it later.
                load()
            }.onFailure {
                // The failure reason is cut to 80 characters by analyticsReason before it is
                // tracked.
                UmengAnalytics.track("wechat_bind_failure", mapOf("reason" to analyticsReason(it)))
                _messages.tryEmit(it.message ?: "微信绑定失败")
            }
            _bindingWechat.value = false
        }
    }

    /** 解绑微信（需已绑定手机号；成功后更新界面与全局用户状态）。 */
    fun unbindWechat() {
        // This mirrors bindWechat's guards: do nothing while busy, without data or when already
        // unbound. A missing phone binding shows a message instead.
        if (_unbindingWechat.value) return
        val current = (_uiState.value as? ProfileUiState.Success)?.userInfo ?: return
        if (!current.user.boundWechat) return
        // 解绑前需已绑定手机号
        if (!current.user.boundPhone) {
            _messages.tryEmit("解绑微信前请先绑定手机号")
            return
        }
        _unbindingWechat.value = true
        viewModelScope.launch {
            runCatching { repository.unbindWechat() }
                .onSuccess {
                    // 仅 Success 时写入解绑态；随后同步 UserManager。
                    val loaded = _uiState.value
                    if (loaded is ProfileUiState.Success) {
                        _uiState.value = ProfileUiState.Success(
                            loaded.userInfo.copy(user = loaded.userInfo.user.copy(boundWechat = false)),
                        )
                    }
                    UserManager.updateUser { it.copy(boundWechat = false) }
                    UmengAnalytics.track("wechat_unbind_success")
                    _messages.tryEmit("微信已解绑")
                }
                .onFailure {
                    UmengAnalytics.track("wechat_unbind_failure", mapOf("reason" to analyticsReason(it)))
                    _messages.tryEmit(it.message ?: "微信解绑失败")
                }
            _unbindingWechat.value = false
        }
    }

    /** 设置昵称；成功后更新界面与全局用户状态。 */
    fun setNickname(nickname: String) {
        val value = nickname.trim()
        // Trimming happens before the checks. "  Tom  " is saved as "Tom", while only spaces, or
        // more than 30 characters after trimming, leave the request unsent with no message.
        if (value.isEmpty() || value.length > 30 || _settingNickname.value) return
        _settingNickname.value = true
        viewModelScope.launch {
            runCatching { repository.setNickname(value) }
                .onSuccess { saved ->
                    val current = (_uiState.value as? ProfileUiState.Success)?.userInfo
                    if (current != null) {
                        _uiState.value = ProfileUiState.Success(
                            current.copy(user = current.user.copy(nickname = saved)),
                        )
                    }
                    // 同步全局用户状态
                    UserManager.updateUser { it.copy(nickname = saved) }
                }
                .onFailure { _messages.tryEmit(it.message ?: "昵称设置失败") }
            _settingNickname.value = false
        }
    }

    /** 上传并设置头像；成功后用返回的头像地址更新界面与全局用户状态。 */
    fun uploadAvatar(imageData: ByteArray) {
        // The bytes are sent unchecked, and an empty array still goes to the repository. The
        // avatar URL that comes back replaces imgurl.
        if (_avatarUploading.value) return
        _avatarUploading.value = true
        viewModelScope.launch {
            runCatching { repository.uploadAvatar(imageData) }
                .onSuccess { avatar ->
                    val current = (_uiState.value as? ProfileUiState.Success)?.userInfo
                    if (current != null) {
                        _uiState.value = ProfileUiState.Success(
                            current.copy(user = current.user.copy(imgurl = avatar)),
                        )
                    }
                    // 同步全局用户状态
                    UserManager.updateUser { it.copy(imgurl = avatar) }
                }
                .onFailure { _messages.tryEmit(it.message ?: "头像上传失败") }
            _avatarUploading.value = false
        }
    }

    /**
     * Clears the current car, ends the analytics session and logs the logout, then clears
     * UserManager and finally emits the given message. logout and cancelAccount both rely on this
     * one order.
     */
    private suspend fun clearSession(message: String) {
        carClient.setCurrentCar(null)
        UmengAnalytics.signOff()
        UmengAnalytics.track("logout_success")
        UserManager.logout()
        _messages.tryEmit(message)
    }

    /**
     * Uses the message, or the exception class name when there is none, cut to 80 characters. An
     * IOException with no message gives "IOException".
     */
    private fun analyticsReason(error: Throwable): String =
        (error.message ?: error::class.java.simpleName).take(80)

}

/** Deletes every car of the account, then signs the user out. */
suspend fun cancelAccountRemote(
    carIds: List<Int>,
    carRepository: CarRepository,
    userRepository: UserRepository,
) {
    // Deletes run one at a time in list order. The first failure stops the rest, and sign-out runs
    // only after every delete has succeeded. With an empty list it just signs out.
    carIds.forEach { carId ->
        carRepository.deleteCar(carId)
    }
    userRepository.signOut()
}
