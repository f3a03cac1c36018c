/*
 * Wraps a nullable DataBackResult under the key databack, which defaults to null.
 */
package cn.belvatia.gallon.data.model

data class DataBackLatest(
    val databack: DataBackResult? = null,
)
