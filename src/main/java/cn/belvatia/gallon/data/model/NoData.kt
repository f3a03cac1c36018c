package cn.belvatia.gallon.data.model

/** Empty payload; all instances are equal. */
class NoData {
    override fun equals(other: Any?) = other is NoData
    /**
     * The constant hash agrees with equals, which treats every NoData as equal.
     */
    override fun hashCode() = 0
}
