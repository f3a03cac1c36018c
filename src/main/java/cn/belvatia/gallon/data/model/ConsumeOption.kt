/*
 * Pairs a Long key with a String value, read under the field names as written.
 */
package cn.belvatia.gallon.data.model

data class ConsumeOption(
    val key: Long = 0L,
    val value: String = "",
)
