/*
 * Describes the per-category consumption detail GET for ApiResource: the car, the category and the
 * period are sent as three integer parameters, and the data is decoded as a Page of
 * ConsumeDetailItem.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.ConsumeDetailItem
import cn.belvatia.gallon.data.model.ExpensePeriod
import cn.belvatia.gallon.data.model.Page
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

/**
 * GET /v1/stats/consumeDetail —— 统计：消费记录（单分类明细列表）。
 * 参数：`car_id`、`type_id`、`period`。响应 data 为带分页的对象 `Page<ConsumeDetailItem>`。
 */
class ConsumeDetailEndpoint(
    private val carId: Int,
    private val typeId: Int,
    private val period: ExpensePeriod,
) : ApiResource<Page<ConsumeDetailItem>>() {
    override val path = "/v1/stats/consumeDetail"
    override val method = HttpMethod.GET
    override val params: Map<String, Int> get() = mapOf(
        "car_id" to carId,
        "type_id" to typeId,
        "period" to period.code,
    )
    override val resultType: Type = object : TypeToken<Page<ConsumeDetailItem>>() {}.type
}
