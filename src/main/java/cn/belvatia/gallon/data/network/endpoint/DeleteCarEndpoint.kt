/*
 * Describes the car delete call: carId is sent as car_id and the data is decoded as IdResponse;
 * method is not overridden, so ApiResource's default method is used.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.IdResponse
import cn.belvatia.gallon.data.network.ApiResource

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

/**
 * /v1/car/delete —— 删除爱车。
 * 参数：`car_id`。
 * 响应 data 为 [IdResponse]。
 */
class DeleteCarEndpoint(private val carId: Int) : ApiResource<IdResponse>() {
    override val path = "/v1/car/delete"
    override val params: Map<String, Int> get() = mapOf("car_id" to carId)
    override val resultType: Type = object : TypeToken<IdResponse>() {}.type
}
