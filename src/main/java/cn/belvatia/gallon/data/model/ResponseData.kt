package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

/**
 * API 响应数据类
 * 用于网络请求的统一响应格式
 */
data class ResponseData<T>(
    val code: Int? = null,
    val data: T? = null,
    val error: String? = null,
    @SerializedName("error_code") val errorCode: Int? = null,
    val status: Boolean = false
)
