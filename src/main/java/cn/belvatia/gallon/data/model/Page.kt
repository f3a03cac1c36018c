/*
 * Holds one page of list items plus optional pagination metadata.
 */
package cn.belvatia.gallon.data.model

/** 通用分页响应壳。 */
data class Page<T>(
    val list: List<T> = emptyList(),
    val pagination: Pagination? = null,
) {
    /**
     * Each counter falls back to 0 when pagination is absent.
     */
    val totalCount: Int get() = pagination?.totalCount ?: 0
    val pageCount: Int get() = pagination?.pageCount ?: 0
    val page: Int get() = pagination?.page ?: 0
    val pageSize: Int get() = pagination?.pageSize ?: 0
}
