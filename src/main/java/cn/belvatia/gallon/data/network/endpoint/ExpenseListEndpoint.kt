/*
 * Describes a GET request for one page of a car's expense records, decoded as Page<ExpenseRecord>.
 * The params getter rebuilds the query map from the constructor values on every read.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.ExpenseRecord
import cn.belvatia.gallon.data.model.Page
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ExpenseListEndpoint(
    private val carId: Int,
    private val page: Int,
    private val pageSize: Int? = null,
    private val startDate: String? = null,
    private val endDate: String? = null,
) : ApiResource<Page<ExpenseRecord>>() {
    override val path: String = "/v1/cost/list"
    override val method: HttpMethod = HttpMethod.GET
    override val params: Map<String, Any>
        get() = buildMap {
            put("car_id", carId)
            put("page", page)
            // Null optional filters are left out of the map rather than sent empty; for example,
            // only startDate set gives car_id, page and start_date.
            pageSize?.let { put("page_size", it) }
            startDate?.let { put("start_date", it) }
            endDate?.let { put("end_date", it) }
        }
    /**
     * TypeToken keeps the generic Page<ExpenseRecord> type at runtime so Gson can decode the
     * nested records.
     */
    override val resultType: Type = object : TypeToken<Page<ExpenseRecord>>() {}.type
}
