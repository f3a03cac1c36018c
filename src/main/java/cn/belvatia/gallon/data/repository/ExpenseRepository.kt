/*
 * Declares the suspend calls for expense records and expense statistics, so callers run them from
 * coroutines. Record listing is paged and can take optional date strings. Adds and updates take
 * raw field maps and report the outcome as a Boolean. summary alone accepts a null carId.
 */
package cn.belvatia.gallon.data.repository

import cn.belvatia.gallon.data.model.ConsumeDetailItem
import cn.belvatia.gallon.data.model.ConsumeStats
import cn.belvatia.gallon.data.model.ExpensePeriod
import cn.belvatia.gallon.data.model.ExpenseRecord
import cn.belvatia.gallon.data.model.ExpenseSummary
import cn.belvatia.gallon.data.model.Page

/** 花费记录与花费统计数据访问 */
interface ExpenseRepository {
    suspend fun summary(carId: Int?, period: ExpensePeriod): ExpenseSummary
    suspend fun expenseRecords(
        carId: Int,
        page: Int,
        startDate: String? = null,
        endDate: String? = null,
    ): Page<ExpenseRecord>
    suspend fun addExpense(params: Map<String, Any>): Boolean
    suspend fun updateExpense(params: Map<String, Any>): Boolean
    suspend fun deleteExpense(id: Int): Boolean
    suspend fun consume(carId: Int, period: ExpensePeriod, dateRange: Long?): ConsumeStats
    suspend fun consumeDetail(carId: Int, typeId: Int, period: ExpensePeriod): List<ConsumeDetailItem>
}
