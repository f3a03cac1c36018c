/*
 * Describes the brand search call for ApiResource: a GET whose only query parameter is
 * vehicle_type, with the result decoded as a Page of Brand.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.Brand
import cn.belvatia.gallon.data.model.Page
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

/**
 * GET /v1/brand/search —— 品牌搜索。
 * 参数：`vehicle_type`。
 * 搜索结果为品牌清单（`Page<Brand>`）。
 */
class BrandSearch(
    private val vehicleType: Int,
) : ApiResource<Page<Brand>>() {
    override val path = "/v1/brand/search"
    override val method = HttpMethod.GET
    /**
     * This is a getter, so the map is built on every read from the vehicleType given to the
     * constructor.
     */
    override val params: Map<String, Int> get() = mapOf("vehicle_type" to vehicleType)
    override val resultType: Type = object : TypeToken<Page<Brand>>() {}.type
}
