/*
 * Shows each collected message in a snackbar. Because showSnackbar suspends until the snackbar is
 * dismissed, messages appear one after another.
 */
package cn.belvatia.gallon.ui.fuelrecords

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.flow.FlowCollector

internal class SnackbarMessageCollector(
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        snackbarHostState.showSnackbar(value)
    }
}
