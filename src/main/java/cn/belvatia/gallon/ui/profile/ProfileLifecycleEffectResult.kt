/*
 * Supplies the pause-or-dispose result for a resume/pause lifecycle effect; its cleanup step is
 * empty, and the stored scope is never read.
 */
package cn.belvatia.gallon.ui.profile

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

class ProfileLifecycleEffectResult(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    // Nothing to undo on pause or dispose.
    override fun runPauseOrOnDisposeEffect() {}
}
