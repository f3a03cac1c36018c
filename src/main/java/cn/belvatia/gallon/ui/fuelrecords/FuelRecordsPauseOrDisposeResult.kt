/*
 * Supplies the result that a resume/pause lifecycle effect must return; it does nothing when the
 * lifecycle pauses or the effect leaves composition.
 */
package cn.belvatia.gallon.ui.fuelrecords

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

internal class FuelRecordsPauseOrDisposeResult(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        // Nothing to undo on pause or dispose.
    }
}
