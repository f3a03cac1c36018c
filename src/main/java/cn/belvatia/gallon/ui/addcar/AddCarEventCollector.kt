/*
 * Turns each add-car event into a UI effect: a save closes the form, and a message shows its text
 * in a snackbar.
 */
package cn.belvatia.gallon.ui.addcar

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

private class AddCarEventCollector(
    private val onClose: () -> Unit,
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<AddCarEvent> {
    override suspend fun emit(value: AddCarEvent) {
        // A message suspends in showSnackbar until that snackbar is dismissed, so emit returns
        // only afterwards and the next event waits.
        when (value) {
            AddCarEvent.Saved -> onClose()
            is AddCarEvent.Message -> snackbarHostState.showSnackbar(value.text)
        }
    }
}

/** The form's handling of one event, as the collector above does it. */
internal suspend fun handleAddCarEvent(event: AddCarEvent, onClose: () -> Unit, snackbarHostState: SnackbarHostState) =
    AddCarEventCollector(onClose, snackbarHostState).emit(event)
