/*
 * Holds one spending row per type: its id, name, summed amount, entry count and amount share, read
 * from snake_case JSON keys.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

data class ConsumeDetailItem(
    @SerializedName("type_id") val typeId: Int = 0,
    @SerializedName("type_name") val typeName: String = "",
    @SerializedName("total_amount") val totalAmount: Double = 0.0,
    val number: Int = 0,
    @SerializedName("amount_rate") val amountRate: Double = 0.0,
)
