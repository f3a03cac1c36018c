/*
 * Describes the refuel forecast request for one car as an ApiResource: a GET whose only query
 * value is the car id, with the reply parsed into RefuelForecast.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.RefuelForecast
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 加油预测：GET /v1/stats/refuelForecast?car_id=N
 */
class RefuelForecastEndpoint(
    private val carId: Int,
) : ApiResource<RefuelForecast>() {
    override val path = "/v1/stats/refuelForecast"
    override val method = HttpMethod.GET
    override val params: Map<String, Int>
        get() = mapOf("car_id" to carId)
    /**
     * The anonymous TypeToken subclass captures the target type as a Type so the response parser
     * can build a RefuelForecast.
     */
    override val resultType: Type = object : TypeToken<RefuelForecast>() {}.type
}
