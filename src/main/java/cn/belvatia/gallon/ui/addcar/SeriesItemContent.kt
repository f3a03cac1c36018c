/*
 * Draws one series row of a lazy list by index, marking it selected when its id matches the
 * selected series held in state and calling selectSeries on click.
 */
package cn.belvatia.gallon.ui.addcar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import cn.belvatia.gallon.data.model.CarSeries

private class SeriesItemContent(
    private val items: List<CarSeries>,
    private val viewModel: CarPickerViewModel,
    private val state: State<CarPickerUiState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val series = items[index]
        PickerRow(
            text = series.nameShow ?: series.name,
            selected = series.id == state.value.selectedSeries?.id,
            onClick = { viewModel.selectSeries(series) },
        )
    }
}
