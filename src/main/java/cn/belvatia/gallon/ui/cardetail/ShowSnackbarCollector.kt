/*
 * Shows each collected message as a snackbar after a long-press haptic; because showSnackbar
 * suspends until the snackbar closes, later messages wait their turn.
 */
package cn.belvatia.gallon.ui.cardetail

import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.flow.FlowCollector

internal class ShowSnackbarCollector(
    private val haptics: HapticFeedback,
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        snackbarHostState.showSnackbar(value)
    }
}
