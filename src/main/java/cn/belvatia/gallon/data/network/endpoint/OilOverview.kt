/*
 * Describes a GET for fuel statistics of one car over a FuelRange, with optional start and end
 * dates; the reply parses into OilwearData.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.FuelRange
import cn.belvatia.gallon.data.model.OilwearData
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class OilOverview(
    private val carId: Int,
    private val type: FuelRange,
    private val startDate: String? = null,
    private val endDate: String? = null
) : ApiResource<OilwearData>() {
    override val path = "/v1/stats/oilOverview"
    override val method = HttpMethod.GET
    override val params: Map<String, Any>
        get() = buildMap {
            put("car_id", carId)
            // The range is sent by its code property, not by its enum name.
            put("type", type.code)
            // Dates go out as given; this class neither checks their format nor their order.
            startDate?.let { put("start_date", it) }
            endDate?.let { put("end_date", it) }
        }
    override val resultType: Type = object : TypeToken<OilwearData>() {}.type
}
