/*
 * Describes a GET search for car models within one series, optionally narrowed by year, whose
 * reply parses into a Page of CarModel.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.CarModel
import cn.belvatia.gallon.data.model.Page
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ModelSearch(
    private val seriesId: Int,
    private val year: String? = null
) : ApiResource<Page<CarModel>>() {
    override val path = "/v1/model/search"
    override val method = HttpMethod.GET
    override val params: Map<String, Any>
        get() = buildMap {
            put("series_id", seriesId)
            // isNullOrBlank drops null, "" and whitespace alike, so year "  " sends only
            // series_id; the check also smart-casts year to non-null for put.
            if (!year.isNullOrBlank()) {
                put("year", year)
            }
        }
    override val resultType: Type = object : TypeToken<Page<CarModel>>() {}.type
}
