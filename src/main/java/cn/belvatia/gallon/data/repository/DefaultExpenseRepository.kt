/*
 * Implements the expense repository as thin calls through a NetworkClient, which defaults to the
 * shared instance. Each method builds one endpoint from its arguments and returns what sendWrapped
 * gives back. Summaries, paged records, consumption stats and the add, update and delete flags
 * come back already typed, while consumption detail takes the list field from its response. The
 * class holds no state besides the client, so calls do not depend on each other's order.
 */
package cn.belvatia.gallon.data.repository

import cn.belvatia.gallon.data.model.ConsumeDetailItem
import cn.belvatia.gallon.data.model.ConsumeStats
import cn.belvatia.gallon.data.model.ExpensePeriod
import cn.belvatia.gallon.data.model.ExpenseRecord
import cn.belvatia.gallon.data.model.ExpenseSummary
import cn.belvatia.gallon.data.model.Page
import cn.belvatia.gallon.data.network.NetworkClient
import cn.belvatia.gallon.data.network.endpoint.AddExpenseEndpoint
import cn.belvatia.gallon.data.network.endpoint.ConsumeDetailEndpoint
import cn.belvatia.gallon.data.network.endpoint.ConsumeEndpoint
import cn.belvatia.gallon.data.network.endpoint.DeleteExpenseEndpoint
import cn.belvatia.gallon.data.network.endpoint.ExpenseListEndpoint
import cn.belvatia.gallon.data.network.endpoint.ExpenseSummaryEndpoint
import cn.belvatia.gallon.data.network.endpoint.UpdateExpenseEndpoint

class DefaultExpenseRepository(
    private val network: NetworkClient = NetworkClient.shared,
) : ExpenseRepository {
    /**
     * Unlike the other queries, carId here is nullable, and a null is passed to the endpoint
     * unchanged.
     */
    override suspend fun summary(carId: Int?, period: ExpensePeriod): ExpenseSummary =
        network.sendWrapped(ExpenseSummaryEndpoint(carId, period))

    override suspend fun expenseRecords(
        carId: Int,
        page: Int,
        startDate: String?,
        endDate: String?,
    ): Page<ExpenseRecord> =
        network.sendWrapped(ExpenseListEndpoint(carId = carId, page = page, startDate = startDate, endDate = endDate))

    override suspend fun addExpense(params: Map<String, Any>): Boolean =
        network.sendWrapped(AddExpenseEndpoint(params))

    override suspend fun updateExpense(params: Map<String, Any>): Boolean =
        network.sendWrapped(UpdateExpenseEndpoint(params))

    override suspend fun deleteExpense(id: Int): Boolean =
        network.sendWrapped(DeleteExpenseEndpoint(id))

    /**
     * dateRange may be null and is forwarded without a default.
     */
    override suspend fun consume(carId: Int, period: ExpensePeriod, dateRange: Long?): ConsumeStats =
        network.sendWrapped(ConsumeEndpoint(carId, period, dateRange))

    override suspend fun consumeDetail(carId: Int, typeId: Int, period: ExpensePeriod): List<ConsumeDetailItem> =
        network.sendWrapped(ConsumeDetailEndpoint(carId, typeId, period)).list
}
