package cn.belvatia.gallon.ui.expend

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/**
 * Compose runs this on ON_PAUSE or when the resume effect leaves composition.
 */
class ExpendScreenPauseOrDispose(
    private val scope: LifecycleResumePauseEffectScope
) : LifecyclePauseOrDisposeEffectResult {
    // Nothing to undo when the screen pauses or leaves composition.
    override fun runPauseOrOnDisposeEffect() {}
}
