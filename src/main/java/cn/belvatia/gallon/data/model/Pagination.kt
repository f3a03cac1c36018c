/*
 * Paging metadata read by Gson; snake_case JSON keys map to these fields, and missing ones default
 * to 0.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

data class Pagination(
    @SerializedName("total_count") val totalCount: Int = 0,
    @SerializedName("page_count") val pageCount: Int = 0,
    val page: Int = 0,
    @SerializedName("page_size") val pageSize: Int = 0,
)
