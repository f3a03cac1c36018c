package cn.belvatia.gallon.ui.addfuel

import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.focus.FocusRequester
import cn.belvatia.gallon.data.model.FuelRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles one-shot screen events: a save notification (callback + close),
 * a plain snack message, or a focus request.
 */
internal class AddFuelEventCollector(
    private val onSaved: (FuelRecord) -> Unit,
    private val onClose: () -> Unit,
    private val snackbarHostState: SnackbarHostState,
    private val scope: CoroutineScope,
    private val mileageFocus: FocusRequester,
    private val pumpFocus: FocusRequester,
    private val payFocus: FocusRequester,
    private val unitFocus: FocusRequester,
    private val volumeFocus: FocusRequester,
) : FlowCollector<AddFuelEvent> {
    /**
     * Runs on the collecting coroutine. A Message suspends here until its snackbar is dismissed,
     * so any later events wait for it.
     */
    override suspend fun emit(value: AddFuelEvent) {
        when (value) {
            is AddFuelEvent.Saved -> {
                // The saved record is passed on before the screen closes.
                onSaved(value.record)
                onClose()
            }
            is AddFuelEvent.Message -> snackbarHostState.showSnackbar(value.text)
            is AddFuelEvent.FocusField -> {
                // requesterFor picks one of the five requesters from value.field.
                val target =
                    requesterFor(
                        mileageFocus,
                        pumpFocus,
                        payFocus,
                        unitFocus,
                        volumeFocus,
                        value.field,
                    )
                // The requester may not be attached yet; a failed request is ignored.
                runCatching { target.requestFocus() }
            }
        }
    }
}

/** The requester of the field to focus; remarks have none, as validation never flags them. */
internal fun requesterFor(
    mileage: FocusRequester,
    pump: FocusRequester,
    pay: FocusRequester,
    unit: FocusRequester,
    volume: FocusRequester,
    field: FuelField,
): FocusRequester = when (field) {
    FuelField.MILEAGE -> mileage
    FuelField.PUMP_PRICE -> pump
    FuelField.ACTUAL_PAY -> pay
    FuelField.UNIT_PRICE -> unit
    FuelField.VOLUME -> volume
    FuelField.REMARK -> FocusRequester.Default
}
