/*
 * Three screen states for the profile page: loading, an error message, or loaded data.
 */
package cn.belvatia.gallon.ui.profile

import cn.belvatia.gallon.data.model.ProfileBundle

sealed interface ProfileUiState {
    data object Loading : ProfileUiState
    data class Error(val message: String) : ProfileUiState
    data class Success(val userInfo: ProfileBundle) : ProfileUiState {
        /**
         * Counts as logged in once a phone or WeChat is bound, so a user with neither is treated
         * as logged out.
         */
        val isLogin: Boolean
            get() = userInfo.user.boundPhone || userInfo.user.boundWechat
    }
}
