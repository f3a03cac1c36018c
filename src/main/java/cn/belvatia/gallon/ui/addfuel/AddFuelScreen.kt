/*
 * Hosts the form that adds or edits one refuel or charge, inside a scaffold whose top bar closes
 * or submits it. A keyed view model holds the form; the screen renders its state and, in one
 * effect, passes the view model's events to a collector along with the callbacks, the snackbar
 * host, a coroutine scope and five focus requesters. The form gets the same five requesters, so
 * both sides reach fields through one shared list. Save stays disabled while the state reports a
 * submission in progress.
 */
package cn.belvatia.gallon.ui.addfuel

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.model.FuelRecord

/**
 * Adds a refuel or charge, or edits [editingRecord]: close and save in the top bar, the form below
 * ([AddFuelForm]). The fixed slot contents come from
 * [ComposableSingletonsAddFuelScreen].
 */
@Composable
fun AddFuelScreen(
    carId: Int,
    previousMileage: Int,
    energyType: EnergyType?,
    editingRecord: FuelRecord? = null,
    onRecordUpdated: (FuelRecord) -> Unit = {},
    onCancel: () -> Unit,
) {
    val singletons = ComposableSingletonsAddFuelScreen
    // A saved record moves the latest mileage on, so the next new record gets a fresh form.
    val viewModel = viewModel(key = "add_fuel_${carId}_${previousMileage}_${editingRecord?.id}") {
        // The factory runs only when no view model exists under the key, so a later energyType for
        // the same key never reaches it.
        AddFuelViewModel(carId, previousMileage, energyType, editRecord = editingRecord)
    }
    val state by viewModel.state.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // The collector takes the requesters by index 0 to 4 and the form takes the whole list, so
    // both must map each index to the same field.
    val focus = remember { List(5) { FocusRequester() } }

    // Keyed on the view model, so collection restarts only when the key yields a new one.
    LaunchedEffect(viewModel) {
        viewModel.events.collect(
            AddFuelEventCollector(onRecordUpdated, onCancel, snackbarHostState, scope, focus[0], focus[1], focus[2], focus[3], focus[4]),
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(state.labels.navTitle) },
                navigationIcon = { IconButton(onClick = onCancel, content = singletons.closeIcon) },
                actions = {
                    TextButton(
                        onClick = SubmitAddFuelAction(viewModel),
                        enabled = !state.isSubmitting,
                        content = singletons.saveText,
                    )
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        AddFuelForm(viewModel, state, focus, Modifier.padding(padding))
    }
}
