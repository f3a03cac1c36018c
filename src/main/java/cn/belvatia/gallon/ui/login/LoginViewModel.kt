/*
 * Drives a login screen that offers phone-and-code sign-in and WeChat sign-in. All screen data
 * lives in one LoginUiState flow, and one-off messages and the LoggedIn signal go out through a
 * separate event flow. Each network action raises its in-flight flag before it launches a
 * coroutine in viewModelScope, then clears that flag on both success and failure. A successful
 * code send starts a cancellable countdown that lowers codeResendCountdown once per second. A
 * successful login marks privacy consent, hands the user to UserManager, records analytics and
 * then emits LoggedIn.
 */
package cn.belvatia.gallon.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.belvatia.gallon.data.client.AndroidWeChatClient
import cn.belvatia.gallon.data.client.WeChatClient
import cn.belvatia.gallon.data.client.WeChatError
import cn.belvatia.gallon.data.model.User
import cn.belvatia.gallon.data.network.NetworkClient
import cn.belvatia.gallon.data.network.endpoint.Login
import cn.belvatia.gallon.manager.UmengAnalytics
import cn.belvatia.gallon.manager.UserManager

import java.util.UUID

import kotlinx.coroutines.delay
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LoginViewModel(
    private val network: NetworkClient,
    private val weChat: WeChatClient,
) : ViewModel() {

    /**
     * Lets the view model be built without arguments, using the shared NetworkClient and
     * AndroidWeChatClient; the primary constructor accepts other clients.
     */
    constructor() : this(NetworkClient.shared, AndroidWeChatClient)

    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    /**
     * There is no replay, so events emitted while nothing collects are dropped. The buffer of 8
     * lets tryEmit return at once while a slow collector has up to 8 events pending; tryEmit fails
     * beyond that.
     */
    private val _events = MutableSharedFlow<LoginEvent>(extraBufferCapacity = 8)
    val events: SharedFlow<LoginEvent> = _events.asSharedFlow()

    /**
     * Holds the running countdown so that a later successful send can cancel it before starting a
     * new one.
     */
    private var countdownJob: Job? = null

    fun openPhoneForm() {
        if (!_uiState.value.hasAgreedToLegal) {
            _events.tryEmit(LoginEvent.Message("请先同意《服务条款》和《隐私政策》"))
            return
        }
        _uiState.update { it.copy(stage = LoginUiState.Stage.PhoneForm) }
    }

    fun backToHero() {
        // Going back clears the code and didSendCode but keeps the phone number and the agreement
        // choice.
        _uiState.update { it.copy(stage = LoginUiState.Stage.Hero, code = "", didSendCode = false) }
    }

    fun onPhoneChange(raw: String) {
        _uiState.update { it.copy(phone = normalizePhone(raw)) }
    }

    fun onCodeChange(raw: String) {
        // Keeps digits only and at most six of them, so "12a3456789" becomes "123456".
        _uiState.update { it.copy(code = raw.filter(Char::isDigit).take(6)) }
    }

    fun onAgreementToggle() {
        _uiState.update { it.copy(hasAgreedToLegal = !it.hasAgreedToLegal) }
    }

    fun sendCode() {
        val state = _uiState.value
        if (!state.isPhoneValid) {
            _events.tryEmit(LoginEvent.Message("请输入正确的手机号"))
            return
        }
        // Validity is checked first so an invalid number gets a message, while a disabled send
        // returns silently.
        if (!state.isSendCodeEnabled) return

        _uiState.update { it.copy(isCodeInFlight = true) }
        viewModelScope.launch {
            // Uses the snapshot read at call time, so edits to the phone made during the request
            // do not change what is sent.
            runCatching { network.sendWrapped(Login.SendCode(state.phone)) }
                .onSuccess {
                    _uiState.update {
                        it.copy(isCodeInFlight = false, didSendCode = true)
                    }
                    UmengAnalytics.track(
                        "login_phone_code_send_success",
                        mapOf("phone_prefix" to state.phone.take(3)),
                    )
                    _events.tryEmit(LoginEvent.Message("验证码已发送"))
                    // The resend countdown starts only after the server accepted the send.
                    startResendCountdown()
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isCodeInFlight = false) }
                    UmengAnalytics.track(
                        "login_phone_code_send_failure",
                        mapOf("reason" to error.analyticsReason()),
                    )
                    _events.tryEmit(LoginEvent.Message(error.message ?: "验证码发送失败"))
                }
        }
    }

    fun wechatLogin() {
        val current = _uiState.value
        if (!current.hasAgreedToLegal) {
            _events.tryEmit(LoginEvent.Message("请先同意《服务条款》和《隐私政策》"))
            return
        }
        if (!current.isWechatEnabled) return

        _uiState.update { it.copy(isWechatInFlight = true) }
        viewModelScope.launch {
            // A fresh random value for each attempt, compared below with the state returned by the
            // auth step.
            val state = UUID.randomUUID().toString()
            val result = runCatching {
                val auth = weChat.requestAuth("snsapi_userinfo", state)
                // Reject the callback if it carries a state that does not match the one we sent
                if (auth.state.isNotEmpty() && auth.state != state) {
                    throw WeChatError.Denied("微信授权状态校验失败")
                }
                network.sendWrapped(
                    Login.WechatLogin(code = auth.code),
                )
            }
            // Cleared before the result is inspected, so the flag drops on both outcomes.
            _uiState.update { it.copy(isWechatInFlight = false) }

            result
                .onSuccess { user ->
                    UmengAnalytics.markPrivacyConsentedAndInit()
                    UserManager.login(user)
                    UmengAnalytics.signIn(user.userId, "wechat")
                    UmengAnalytics.track("login_wechat_success")
                    _events.tryEmit(LoginEvent.LoggedIn)
                }
                .onFailure { error ->
                    UmengAnalytics.track(
                        "login_wechat_failure",
                        mapOf("reason" to error.analyticsReason()),
                    )
                    _events.tryEmit(LoginEvent.Message(error.message ?: "微信登录失败"))
                }
        }
    }

    fun login() {
        val state = _uiState.value
        if (!state.isFormValid) {
            _events.tryEmit(LoginEvent.Message("请输入手机号和验证码"))
            return
        }
        if (!state.hasAgreedToLegal) {
            _events.tryEmit(LoginEvent.Message("请先同意《服务条款》和《隐私政策》"))
            return
        }
        // A repeat call while a phone login is pending does nothing and shows no message.
        if (!state.isLoginInFlight) {
            _uiState.update { it.copy(isLoginInFlight = true) }
            viewModelScope.launch {
                runCatching {
                    network.sendWrapped(
                        Login.LoginByPhone(
                            phone = state.phone,
                            code = state.code,
                        ),
                    )
                }
                    .onSuccess { response ->
                        _uiState.update { it.copy(isLoginInFlight = false) }
                        UmengAnalytics.markPrivacyConsentedAndInit()
                        // Builds the User from the response, turning userId into a string.
                        val user = User(
                            phone = response.phone,
                            userId = response.userId.toString(),
                        )
                        UserManager.login(user)
                        UmengAnalytics.signIn(user.userId, "phone")
                        UmengAnalytics.track("login_phone_success")
                        _events.tryEmit(LoginEvent.LoggedIn)
                    }
                    .onFailure { error ->
                        _uiState.update { it.copy(isLoginInFlight = false) }
                        UmengAnalytics.track(
                            "login_phone_failure",
                            mapOf("reason" to error.analyticsReason()),
                        )
                        _events.tryEmit(LoginEvent.Message(error.message ?: "登录失败"))
                    }
            }
        }
    }

    private fun startResendCountdown() {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            // Set inside the coroutine, and the loop re-reads shared state on every tick, so a
            // value written elsewhere also affects when it stops.
            _uiState.update { it.copy(codeResendCountdown = COOLDOWN_SECONDS) }
            while (_uiState.value.codeResendCountdown > 0) {
                delay(1000)
                _uiState.update {
                    // The value never drops below 0, so the loop ends after 60 one-second ticks
                    // from COOLDOWN_SECONDS.
                    it.copy(codeResendCountdown = (it.codeResendCountdown - 1).coerceAtLeast(0))
                }
            }
        }
    }

    private fun Throwable.analyticsReason(): String {
        // Falls back to the exception class name when there is no message, and keeps at most 80
        // characters.
        return (message ?: this::class.java.simpleName).take(80)
    }

    companion object {
        private const val COOLDOWN_SECONDS = 60

        // Strips a +86 / 86 country code and non-digits, keeping at most 11 digits
        fun normalizePhone(raw: String): String {
            val trimmed = raw.trim()
            // Only a literal "+86" at the start is removed here; a bare "86" prefix is handled by
            // the length rule below.
            val withoutPrefix = if (trimmed.startsWith("+86", ignoreCase = false)) {
                trimmed.removePrefix("+86")
            } else {
                trimmed
            }
            var digits = withoutPrefix.filter(Char::isDigit)
            // A leading 86 is dropped only from numbers longer than 11 digits, so "8613812345678"
            // (13 digits) becomes "13812345678", while an 11-digit number starting with 86 stays
            // as it is.
            if (digits.startsWith("86") && digits.length > 11) {
                digits = digits.drop(2)
            }
            // Extra digits past 11 are cut off, so "+86 138-1234-56789" gives "13812345678".
            return digits.take(11)
        }
    }
}
