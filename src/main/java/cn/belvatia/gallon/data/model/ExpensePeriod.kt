/*
 * Defines selectable expense periods, each pairing a numeric code with a display title.
 */
package cn.belvatia.gallon.data.model

enum class ExpensePeriod(val code: Int, val title: String) {

    QUARTER(1, "三个月"),
    HALF_YEAR(2, "半年"),
    THIS_YEAR(3, "今年"),
    ONE_YEAR(4, "一年"),
    ALL(5, "全部");

}
