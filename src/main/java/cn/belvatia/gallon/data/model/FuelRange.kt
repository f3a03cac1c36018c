/*
 * Time ranges for fuel data, each with a numeric code and a display title.
 */
package cn.belvatia.gallon.data.model

enum class FuelRange(val code: Int, val title: String) {
    THREE_MONTHS(1, "三个月"),
    HALF_YEAR(2, "半年"),
    THIS_YEAR(3, "今年"),
    ONE_YEAR(4, "一年"),
    ALL(5, "全部")
}
