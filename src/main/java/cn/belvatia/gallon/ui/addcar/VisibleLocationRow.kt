package cn.belvatia.gallon.ui.addcar

import cn.belvatia.gallon.data.model.Location

/** 地点树中可见的一行：`depth` 为层级深度。 */
internal data class VisibleLocationRow(
    val item: Location,
    val depth: Int,
)
