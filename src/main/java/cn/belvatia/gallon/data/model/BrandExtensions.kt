package cn.belvatia.gallon.data.model

/**
 * 按 [Brand.pinyinInitial] 分组，组头升序，组内保持原顺序；
 * 首字母非 A-Z 统一归入 `#` 组（`#` 排在字母组之前）。
 */
fun List<Brand>.groupedIntoSections(): List<BrandSection> =
    groupBy {
        // Empty or multi-character initials also fall into "#", which sorts before "A".
        val initial = it.pinyinInitial.uppercase()
        if (initial.length == 1 && initial[0] in 'A'..'Z') initial else "#"
    }.map { (key, items) -> BrandSection(key, key, items) }
        .sortedBy { it.title }
