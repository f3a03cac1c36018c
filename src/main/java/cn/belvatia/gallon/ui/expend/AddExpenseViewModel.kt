/*
 * Saves an expense through an ExpenseRepository and exposes the form's progress as a StateFlow of
 * AddExpenseUiState. save moves the state to Saving. It builds the request map from
 * ExpenseDraft.getParams plus an optional latest_mileage, then calls updateExpense when an id is
 * given and addExpense otherwise. Success returns the state to Editing and then runs onSaved,
 * while a thrown failure becomes Error with its message.
 */
package cn.belvatia.gallon.ui.expend

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.belvatia.gallon.data.model.ExpenseDraft
import cn.belvatia.gallon.data.model.ExpenseType
import cn.belvatia.gallon.data.repository.DefaultExpenseRepository
import cn.belvatia.gallon.data.repository.ExpenseRepository
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AddExpenseViewModel(
    private val repository: ExpenseRepository,
) : ViewModel() {

    /**
     * The no-argument constructor wires in DefaultExpenseRepository, so the view model can be
     * created without passing a repository.
     */
    constructor() : this(DefaultExpenseRepository())

    private val _uiState = MutableStateFlow<AddExpenseUiState>(AddExpenseUiState.Editing)
    val uiState: StateFlow<AddExpenseUiState> = _uiState.asStateFlow()

    /**
     * @param id 非空时更新已有记录；否则新增
     * @param latestMileage 非空时以 `latest_mileage` 附带到请求参数
     */
    fun save(
        carId: Int,
        id: Int?,
        costTime: Date,
        money: Double,
        costType: ExpenseType,
        latestMileage: Int?,
        remarks: String,
        onSaved: () -> Unit,
    ) {
        // A second call is ignored while a save is running, so repeated taps send only one
        // request; Error and Editing both allow a new attempt.
        if (_uiState.value is AddExpenseUiState.Saving) return
        _uiState.value = AddExpenseUiState.Saving
        viewModelScope.launch {
            val draft = ExpenseDraft(
                carId = carId,
                id = id,
                costTime = costTime,
                money = money,
                costType = costType,
                remarks = remarks,
            )
            val baseParams = draft.getParams()
            val params =
                buildMap {
                    // Base params go in first, so latest_mileage replaces any same key from
                    // draft.getParams().
                    putAll(baseParams)
                    if (latestMileage != null) {
                        put("latest_mileage", latestMileage)
                    }
                }
            // runCatching turns any exception from the repository call into onFailure, and a null
            // message falls back to the default text.
            runCatching {
                if (id != null) {
                    repository.updateExpense(params)
                } else {
                    repository.addExpense(params)
                }
            }.fold(
                onSuccess = {
                    _uiState.value = AddExpenseUiState.Editing
                    onSaved()
                },
                onFailure = {
                    _uiState.value =
                        AddExpenseUiState.Error(it.message ?: "保存失败")
                },
            )
        }
    }
}
