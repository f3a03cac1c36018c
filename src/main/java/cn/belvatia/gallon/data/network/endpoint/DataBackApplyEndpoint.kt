/*
 * Describes the data return application call: params come from the caller, the data is decoded as
 * IdResponse, and the HTTP method is left to ApiResource's default.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.IdResponse
import cn.belvatia.gallon.data.network.ApiResource

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

/**
 * /v1/databack/apply —— 申请数据返还。
 * 响应 data 为 [IdResponse]。
 */
class DataBackApplyEndpoint(
    override val params: Map<String, Any>,
) : ApiResource<IdResponse>() {
    override val path = "/v1/databack/apply"
    override val resultType: Type = object : TypeToken<IdResponse>() {}.type
}
