/*
 * Describes the expense delete call: the record id goes as a form POST field named id, and the
 * response data is read as a Boolean.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

/**
 * POST /v1/cost/delete —— 删除花销记录（POST_FORM）。
 */
class DeleteExpenseEndpoint(private val id: Int) : ApiResource<Boolean>() {
    override val path = "/v1/cost/delete"
    override val method = HttpMethod.POST_FORM
    override val params: Map<String, Int> get() = mapOf("id" to id)
    override val resultType: Type = object : TypeToken<Boolean>() {}.type
}
