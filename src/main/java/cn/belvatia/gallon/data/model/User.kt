/*
 * Holds a user's profile as read from JSON through Gson; the SerializedName annotations map
 * snake_case keys such as user_id and bound_wechat to camelCase properties, and every property has
 * a default value.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class User(
    val phone: String? = null,

    @SerializedName("user_id")
    val userId: String? = null,

    var nickname: String? = null,

    var imgurl: String? = null,

    var telephone: String? = null,

    var label: Int? = null,

    @SerializedName("register_date")
    var registerDate: Date? = null,

    @SerializedName("bound_phone")
    var boundPhone: Boolean = false,

    @SerializedName("bound_wechat")
    var boundWechat: Boolean = false,
)
