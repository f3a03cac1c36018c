/*
 * Describes a GET for the years available in one series, replied as a Page of plain strings.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.Page
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ModelYears(
    private val seriesId: Int
) : ApiResource<Page<String>>() {
    override val path = "/v1/model/years"
    override val method = HttpMethod.GET
    /**
     * Narrowing the value type to Int is allowed because Map is covariant in its values.
     */
    override val params: Map<String, Int>
        get() = mapOf(
            "series_id" to seriesId
        )
    override val resultType: Type = object : TypeToken<Page<String>>() {}.type
}
