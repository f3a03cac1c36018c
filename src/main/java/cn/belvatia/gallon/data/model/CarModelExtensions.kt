package cn.belvatia.gallon.data.model

/**
 * 获取实际动力类型：
 * - [CarModel.fuelType] 非 null：直接返回接口给出的类型
 * - [CarModel.fuelType] 为 null：根据 [CarModel.isElectric] 推断（true → ELECTRIC, false → OIL）
 */
val CarModel.effectiveFuelType: FuelType
    get() = fuelType ?: if (isElectric) FuelType.ELECTRIC else FuelType.OIL

/**
 * 按 versionYear 分组，返回按年款降序排列的 section 列表
 */
fun List<CarModel>.groupedIntoSections(): List<CarModelSection> {
    // Models with no versionYear share one section with an empty title, and descending string
    // order always puts that section last.
    return groupBy { it.versionYear ?: "" }
        .map { (year, items) ->
            CarModelSection(id = year, title = year, items = items)
        }
        .sortedByDescending { it.id }
}
