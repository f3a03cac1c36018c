package cn.belvatia.gallon.ui.expend

import cn.belvatia.gallon.data.model.CarItem
import cn.belvatia.gallon.data.model.ExpensePeriod
import cn.belvatia.gallon.data.model.ExpenseSummary

/**
 * 支出页面 UI 状态
 */
sealed interface ExpendUiState {

    /** 加载中 */
    data object Loading : ExpendUiState

    /** 用户未登录 */
    data object NotLoggedIn : ExpendUiState

    /** 用户无车辆：[isRefreshing] 为 true 时表示刷新正在进行 */
    data class NoCar(val isRefreshing: Boolean = false) : ExpendUiState

    /** 完整成功态 */
    data class Success(
        val car: CarItem,
        val cars: List<CarItem>,
        val summary: ExpenseSummary,
        val period: ExpensePeriod,
        val refreshError: String? = null
    ) : ExpendUiState

    /** 加载失败 */
    data class Error(val message: String) : ExpendUiState
}
