/*
 * Result of a resume-pause lifecycle effect. The lifecycle library calls runPauseOrOnDisposeEffect
 * when the lifecycle pauses or the effect leaves composition.
 */
package cn.belvatia.gallon.ui.expenserecords

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

internal class PauseOrDisposeEffectResult(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {

    override fun runPauseOrOnDisposeEffect() {
        // Nothing to undo on pause or dispose.
    }

}
