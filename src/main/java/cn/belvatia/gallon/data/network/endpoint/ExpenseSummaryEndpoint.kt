/*
 * Describes the GET request for the cost overview of one period, decoded into ExpenseSummary, with
 * the query map rebuilt on each read.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.ExpensePeriod
import cn.belvatia.gallon.data.model.ExpenseSummary
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/** 费用概览：`GET /v1/stats/costOverview`，按时段 type 查询；carId 为 null 时不传 car_id。 */
class ExpenseSummaryEndpoint(
    private val carId: Int? = null,
    private val type: ExpensePeriod,
) : ApiResource<ExpenseSummary>() {
    override val path: String = "/v1/stats/costOverview"
    override val method: HttpMethod = HttpMethod.GET
    override val params: Map<String, Any>
        get() = buildMap {
            carId?.let { put("car_id", it) }
            // The period is always sent, as its code rather than the enum itself, so with carId
            // null the map holds only the type entry.
            put("type", type.code)
        }
    /**
     * TypeToken carries ExpenseSummary to Gson at runtime.
     */
    override val resultType: Type = object : TypeToken<ExpenseSummary>() {}.type
}
