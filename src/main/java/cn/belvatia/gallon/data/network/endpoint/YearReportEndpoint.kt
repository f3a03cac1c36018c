/*
 * Describes the yearly report request for a car, a GET that always sends car_id, adds year only
 * when one is given, and parses the reply into YearReport.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.YearReport
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 年度报告：GET /v1/stats/yearReport?car_id=N[&year=YYYY]
 */
class YearReportEndpoint(
    private val carId: Int,
    private val year: Int? = null,
) : ApiResource<YearReport>() {
    override val path = "/v1/stats/yearReport"
    override val method = HttpMethod.GET
    override val params: Map<String, Any?>
        get() = buildMap {
            put("car_id", carId)
            // The year key is omitted rather than sent as null; for example, car 3 with no year
            // gives only car_id=3.
            if (year != null) put("year", year)
        }
    override val resultType: Type = object : TypeToken<YearReport>() {}.type
}
