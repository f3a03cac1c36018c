package cn.belvatia.gallon.data.model

/** 七牛 Token. */
data class QiniuToken(
    val status: Int? = null,
    val uptoken: String,
    val domain: String,
    val namePre: String? = null,
)
