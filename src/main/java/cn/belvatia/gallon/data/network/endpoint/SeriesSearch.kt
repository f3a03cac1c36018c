/*
 * Describes the request that lists the series under one brand: a GET carrying brand_id, with the
 * reply parsed as a page of BrandSeriesGroup entries.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.BrandSeriesGroup
import cn.belvatia.gallon.data.model.Page
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 获取指定品牌下的车系列表。
 * 后端路由：GET /v1/series/search?brand_id=
 */
class SeriesSearch(
    private val brandId: Int,
) : ApiResource<Page<BrandSeriesGroup>>() {
    override val path = "/v1/series/search"
    override val method = HttpMethod.GET
    override val params: Map<String, Int>
        get() = mapOf("brand_id" to brandId)
    /**
     * An anonymous TypeToken subclass is needed because Page is generic, so a plain class
     * reference would lose the BrandSeriesGroup element type to erasure.
     */
    override val resultType: Type = object : TypeToken<Page<BrandSeriesGroup>>() {}.type
}
