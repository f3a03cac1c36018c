/*
 * Lists expense categories with numeric codes and display titles. Gson maps the JSON strings "1"
 * to "9" to entries, while fromCode maps integer codes.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

enum class ExpenseType(val code: Int, val title: String) {
    /**
     * Each serialized name equals the entry's code, so JSON decoding and fromCode pick the same
     * entry.
     */
    @SerializedName("1")
    MINOR_MAINTENANCE(1, "小保养"),
    @SerializedName("2")
    MAJOR_MAINTENANCE(2, "大保养"),
    @SerializedName("3")
    INSURANCE(3, "保险"),
    @SerializedName("4")
    FINE(4, "罚款"),
    @SerializedName("5")
    REPAIR(5, "修车"),
    @SerializedName("6")
    PARKING(6, "停车费"),
    @SerializedName("7")
    CAR_WASH(7, "洗车"),
    @SerializedName("8")
    OTHER(8, "其它"),
    @SerializedName("9")
    TOLL(9, "过路费");

    companion object {
        // Unknown or null codes fall back to MINOR_MAINTENANCE
        fun fromCode(code: Int?): ExpenseType =
            entries.firstOrNull { it.code == code } ?: MINOR_MAINTENANCE
    }
}
