/*
 * Builds the query for one page of fuel records, optionally narrowed to a car, a date range and a
 * price range. Only page is mandatory, and each read of params rebuilds the map from the
 * constructor values.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.FuelRecord
import cn.belvatia.gallon.data.model.Page
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/** 加油记录列表：`GET /v1/refuel/list` → `Page<FuelRecord>`。 */
class FuelRecordList(
    private val carId: Int? = null,
    private val page: Int,
    private val pageSize: Int? = null,
    private val startDate: String? = null,
    private val endDate: String? = null,
    private val minPrice: Double? = null,
    private val maxPrice: Double? = null,
) : ApiResource<Page<FuelRecord>>() {
    override val path: String = "/v1/refuel/list"
    override val method: HttpMethod = HttpMethod.GET
    override val params: Map<String, Any>
        get() = buildMap {
            carId?.let { put("car_id", it) }
            put("page", page)
            // Each optional filter is added only when non-null; for example, page 2 with minPrice
            // 5.0 gives just page=2 and min_price=5.0.
            pageSize?.let { put("page_size", it) }
            startDate?.let { put("start_date", it) }
            endDate?.let { put("end_date", it) }
            minPrice?.let { put("min_price", it) }
            // The price bounds are added independently, so either may be sent alone.
            maxPrice?.let { put("max_price", it) }
        }
    override val resultType: Type = object : TypeToken<Page<FuelRecord>>() {}.type
}
