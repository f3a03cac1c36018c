/*
 * Describes the GET that fetches the latest data return progress as a DataBackLatest; it does not
 * override params, so it sends whatever ApiResource supplies by default.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.DataBackLatest
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

/**
 * GET /v1/databack/latest —— 数据返还进度查询。
 * 响应 data 为单个对象（[DataBackLatest]）。
 */
class DataBackLatestEndpoint : ApiResource<DataBackLatest>() {
    override val path = "/v1/databack/latest"
    override val method = HttpMethod.GET
    override val resultType: Type = object : TypeToken<DataBackLatest>() {}.type
}
