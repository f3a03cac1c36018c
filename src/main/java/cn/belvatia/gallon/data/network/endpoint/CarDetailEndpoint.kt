/*
 * Describes the car detail GET for ApiResource: it sends the given carId as car_id and decodes the
 * response data as a CarDetail.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.CarDetail
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

/**
 * GET /v1/car/detail —— 车辆详情。
 * 参数：`car_id`。
 * 响应 data 即车辆详情对象（[CarDetail]）。
 */
class CarDetailEndpoint(private val carId: Int) : ApiResource<CarDetail>() {
    override val path = "/v1/car/detail"
    override val method = HttpMethod.GET
    /**
     * This is a getter, so a new single-entry map is made on every access.
     */
    override val params: Map<String, Int> get() = mapOf("car_id" to carId)
    override val resultType: Type = object : TypeToken<CarDetail>() {}.type
}
