package cn.belvatia.gallon.ui.login

data class LoginUiState(
    val stage: Stage = Stage.Hero,
    val phone: String = "",
    val code: String = "",
    /** 协议勾选；phone flow 必须勾上才能点「登录」 */
    val hasAgreedToLegal: Boolean = false,
    val isLoginInFlight: Boolean = false,
    val isCodeInFlight: Boolean = false,
    val isWechatInFlight: Boolean = false,
    /**
     * 重发倒计时；>0 时发送验证码按钮 disabled。
     */
    val codeResendCountdown: Int = 0,
    /** 是否已发送过验证码 */
    val didSendCode: Boolean = false,
) {
    /**
     * Only length is checked: any 11-character string counts as valid, and the default empty phone
     * does not.
     */
    val isPhoneValid: Boolean get() = phone.length == 11
    /**
     * The code must also be exactly 6 characters, so the default empty fields leave the form
     * invalid.
     */
    val isFormValid: Boolean get() = isPhoneValid && code.length == 6

    /** 登录按钮 enabled 条件：form valid + 协议勾选 + 不在登录 / 微信 in-flight */
    val isLoginEnabled: Boolean
        get() = isFormValid && hasAgreedToLegal && !isLoginInFlight && !isWechatInFlight

    /** 微信按钮 enabled 条件：无任何 in-flight（不查协议勾选） */
    val isWechatEnabled: Boolean
        get() = !isWechatInFlight && !isLoginInFlight && !isCodeInFlight

    /** 发送验证码按钮 enabled 条件：phone valid + 不在 in-flight + 倒计时归零 */
    val isSendCodeEnabled: Boolean
        get() = isPhoneValid && !isCodeInFlight && codeResendCountdown == 0

    /** 流程阶段：入口 / 手机号（form） */
    enum class Stage { Hero, PhoneForm }
}
