package cn.belvatia.gallon.ui.home

import cn.belvatia.gallon.data.model.ExpensePeriod
import cn.belvatia.gallon.data.model.FuelRange

/** [FuelRange] → [ExpensePeriod] 映射 */
private fun FuelRange.toExpensePeriod(): ExpensePeriod = when (this) {
    // No else branch: a new FuelRange value fails to compile until mapped here.
    FuelRange.THREE_MONTHS -> ExpensePeriod.QUARTER
    FuelRange.HALF_YEAR    -> ExpensePeriod.HALF_YEAR
    FuelRange.THIS_YEAR    -> ExpensePeriod.THIS_YEAR
    FuelRange.ONE_YEAR     -> ExpensePeriod.ONE_YEAR
    FuelRange.ALL          -> ExpensePeriod.ALL
}
