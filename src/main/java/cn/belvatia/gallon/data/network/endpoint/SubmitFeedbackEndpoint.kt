/*
 * Describes the feedback submission request, a form POST whose fields come entirely from the
 * caller and whose reply carries no data.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.NoData
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 提交用户反馈：POST /v1/feedback/submit
 */
class SubmitFeedbackEndpoint(
    override val params: Map<String, Any?>,
) : ApiResource<NoData>() {
    override val path = "/v1/feedback/submit"
    override val method = HttpMethod.POST_FORM
    override val resultType: Type = object : TypeToken<NoData>() {}.type
}
