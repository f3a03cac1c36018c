/*
 * Vehicle energy source, which Gson maps from the lowercase JSON strings "oil" and "electric".
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
enum class EnergyType {
    @SerializedName("oil")
    OIL,

    @SerializedName("electric")
    ELECTRIC,
}
