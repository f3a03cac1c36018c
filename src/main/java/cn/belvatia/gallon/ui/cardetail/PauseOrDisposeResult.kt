/*
 * Pause-or-dispose result whose callback does nothing, so a resume/pause effect returning it runs
 * no cleanup.
 */
package cn.belvatia.gallon.ui.cardetail

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

class PauseOrDisposeResult(private val scope: LifecycleResumePauseEffectScope) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {}
}
