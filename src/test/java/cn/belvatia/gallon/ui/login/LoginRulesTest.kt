/*
 * Plain JUnit checks, with no Android runtime, of LoginViewModel.normalizePhone and the enabled
 * flags derived in LoginUiState. Each flag test starts from a state that passes and changes one
 * field with copy, so every assertion pins down a single condition.
 */
package cn.belvatia.gallon.ui.login

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginRulesTest {
    @Test
    fun phoneNormalisationStripsTheCountryCode() {
        // Spaces, dashes and the leading "+86" are stripped, leaving 11 digits.
        assertEquals("13812345678", LoginViewModel.normalizePhone("+86 138-1234-5678"))
        assertEquals("13812345678", LoginViewModel.normalizePhone("8613812345678"))
        // Exactly 11 digits stay as they are even when they begin with 86; only the longer
        // "8613812345678" loses the prefix.
        assertEquals("86123456789", LoginViewModel.normalizePhone("86123456789"))
        // With no 86 prefix, 15 digits are cut to the first 11.
        assertEquals("13812345678", LoginViewModel.normalizePhone("138123456789999"))
    }

    @Test
    fun sendCodeNeedsElevenDigitsNoRequestAndNoCountdown() {
        val ready = LoginUiState(phone = "13812345678")
        assertTrue(ready.isSendCodeEnabled)
        // Ten digits is one too few to send.
        assertFalse(ready.copy(phone = "1381234567").isSendCodeEnabled)
        assertFalse(ready.copy(isCodeInFlight = true).isSendCodeEnabled)
        assertFalse(ready.copy(codeResendCountdown = 42).isSendCodeEnabled)
    }

    @Test
    fun loginNeedsSixDigitCodeAgreementAndNothingInFlight() {
        val ready = LoginUiState(phone = "13812345678", code = "123456", hasAgreedToLegal = true)
        assertTrue(ready.isLoginEnabled)
        assertFalse(ready.copy(code = "12345").isLoginEnabled)
        assertFalse(ready.copy(hasAgreedToLegal = false).isLoginEnabled)
        // A WeChat login in progress disables phone login as well as the WeChat button.
        assertFalse(ready.copy(isWechatInFlight = true).isLoginEnabled)
        assertFalse(ready.copy(isWechatInFlight = true).isWechatEnabled)
    }
}
