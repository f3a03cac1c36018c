package cn.belvatia.gallon.ui.profile

import androidx.compose.material3.SnackbarHostState

/**
 * Asks the user to install or upgrade WeChat before using online support.
 */
internal class OnlineSupportNotice(
    private val snackbarHostState: SnackbarHostState,
) {
    /**
     * Suspends until the snackbar is dismissed or times out.
     */
    suspend fun show() {
        snackbarHostState.showSnackbar("请安装或升级微信后再使用在线沟通")
    }
}
