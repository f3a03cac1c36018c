package cn.belvatia.gallon.data.model

/**
 * Holds a single nickname string as one value object.
 */
data class NicknameResponse(val nickname: String = "")
