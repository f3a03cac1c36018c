/*
 * Describes the aggregate consumption stats GET for ApiResource, decoded as ConsumeStats; a date
 * range parameter is added only when one is given.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.ConsumeStats
import cn.belvatia.gallon.data.model.ExpensePeriod
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

/**
 * GET /v1/stats/consume —— 统计：消费记录（聚合总额 + 各分类）。
 * 参数：`car_id`、`period`、可选 `date_range`。响应 data 为聚合对象 [ConsumeStats]。
 */
class ConsumeEndpoint(
    private val carId: Int,
    private val period: ExpensePeriod,
    /** 可选的日期范围；为空时不发送。 */
    private val dateRange: Long? = null,
) : ApiResource<ConsumeStats>() {
    override val path = "/v1/stats/consume"
    override val method = HttpMethod.GET
    /**
     * The map is typed Map<String, Any> because date_range is a Long next to Int values.
     */
    override val params: Map<String, Any> get() = buildMap {
        put("car_id", carId)
        put("period", period.code)
        // When dateRange is null, the map holds only car_id and period.
        dateRange?.let { put("date_range", it) }
    }
    override val resultType: Type = object : TypeToken<ConsumeStats>() {}.type
}
