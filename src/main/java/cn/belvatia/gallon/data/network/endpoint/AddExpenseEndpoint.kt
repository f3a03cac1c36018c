/*
 * Describes the expense-create call for ApiResource: params built by the caller are sent as a form
 * POST, and the response data is read as a Boolean.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

/**
 * POST /v1/cost/create —— 新增花销记录（POST_FORM）。
 * [params] 由调用方组装。
 * 响应 data 为布尔值（Boolean）。
 */
class AddExpenseEndpoint(override val params: Map<String, Any>) : ApiResource<Boolean>() {
    override val path = "/v1/cost/create"
    override val method = HttpMethod.POST_FORM
    override val resultType: Type = object : TypeToken<Boolean>() {}.type
}
