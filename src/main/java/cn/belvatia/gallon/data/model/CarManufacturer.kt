package cn.belvatia.gallon.data.model

/**
 * 品牌厂商模型
 */
data class CarManufacturer(
    val id: String? = null,
    
    val belvatiaName: String = ""
)
