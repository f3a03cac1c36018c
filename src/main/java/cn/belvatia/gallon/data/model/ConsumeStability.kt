package cn.belvatia.gallon.data.model

/** 花费稳定性 */
data class ConsumeStability(
    val score: Int = 0,
    val samples: Int = 0,
)
