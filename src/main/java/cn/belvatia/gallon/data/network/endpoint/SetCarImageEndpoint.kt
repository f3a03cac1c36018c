/*
 * Describes the request that sets a car's image: the car id and image URL travel as car_id and
 * imgurl, and the reply parses into IdResponse.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.IdResponse
import cn.belvatia.gallon.data.network.ApiResource
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 设为车辆图片：/v1/car/setImage
 *
 * 图片地址以 `imgurl` 字段提交。
 */
class SetCarImageEndpoint(
    private val carId: Int,
    private val imageUrl: String,
) : ApiResource<IdResponse>() {
    override val path = "/v1/car/setImage"
    /**
     * No method is overridden here, so the ApiResource default applies, and the getter builds a
     * fresh map on each read.
     */
    override val params: Map<String, Any?>
        get() = mapOf("car_id" to carId, "imgurl" to imageUrl)
    override val resultType: Type = object : TypeToken<IdResponse>() {}.type
}
