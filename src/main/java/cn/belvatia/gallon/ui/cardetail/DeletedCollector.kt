/*
 * Handles each deletion event by firing a long-press haptic pulse and then calling the supplied
 * callback, once per emitted value.
 */
package cn.belvatia.gallon.ui.cardetail

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.flow.FlowCollector

internal class DeletedCollector(
    private val haptics: HapticFeedback,
    private val onDeleted: () -> Unit,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        onDeleted()
    }
}
