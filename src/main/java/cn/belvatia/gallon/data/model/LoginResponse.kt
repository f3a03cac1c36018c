/*
 * Holds a login reply; Gson maps the user_id key onto userId.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("user_id") val userId: Int = 0,
    val phone: String? = null
)
