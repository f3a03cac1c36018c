/*
 * Deletes one fuel record through the repository. On either outcome it clears the deleting flag,
 * then either signals the car change and runs the callback, or shows the error in a snackbar.
 */
package cn.belvatia.gallon.ui.fuelrecords

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import cn.belvatia.gallon.data.client.CarChangeNotifier
import cn.belvatia.gallon.data.repository.FuelRepository

internal suspend fun deleteFuelRecord(
    repository: FuelRepository,
    id: Int,
    onDeleted: () -> Unit,
    deleting: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
) {
    runCatching {
        repository.deleteFuelRecord(id)
    }.onSuccess {
        deleting.value = false
        CarChangeNotifier.notifyChanged()
        onDeleted()
    }.onFailure { error ->
        deleting.value = false
        // A fixed fallback text is shown when the error carries no message.
        snackbarHostState.showSnackbar(error.message ?: "删除失败")
    }
}
