/*
 * Reads an id from JSON; a missing id key leaves it 0.
 */
package cn.belvatia.gallon.data.model

import com.google.gson.annotations.SerializedName

data class IdResponse(@SerializedName("id") val id: Int = 0)
