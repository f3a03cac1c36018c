package cn.belvatia.gallon.data.model

/**
 * 车型列表 Section（按版本年款分组）
 */
data class CarModelSection(
    val id: String,          // 以 versionYear 作为分组 key
    val title: String,       // 显示标题
    val items: List<CarModel>
)
