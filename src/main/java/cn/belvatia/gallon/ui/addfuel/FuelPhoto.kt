package cn.belvatia.gallon.ui.addfuel

import java.util.UUID

/** 单张加油照片及其上传状态。 */
data class FuelPhoto(
    val id: String = UUID.randomUUID().toString(),
    val localUri: String? = null,
    val url: String? = null,
    val uploading: Boolean = false,
    val error: String? = null
)
