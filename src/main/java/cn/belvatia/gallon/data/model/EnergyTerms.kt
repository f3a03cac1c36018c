/*
 * Supplies the Chinese UI labels and units for a vehicle, with fuel wording or electric wording.
 * Every getter depends on isElectric. Many build on fueling, consumption or volumeUnit, so
 * changing one base term also changes the labels built from it.
 */
package cn.belvatia.gallon.data.model

class EnergyTerms(energyType: EnergyType?) {
    /**
     * A null type falls back to OIL, so callers without a known type get fuel wording.
     */
    private val energy: EnergyType = energyType ?: EnergyType.OIL

    val isElectric: Boolean get() = energy == EnergyType.ELECTRIC

    val consumption: String get() = if (isElectric) "电耗" else "油耗"
    val fueling: String get() = if (isElectric) "充电" else "加油"
    val unitPriceLabel: String get() = if (isElectric) "电价" else "油价"
    val recordAction: String get() = "记一笔$fueling"
    val fuelingRecords: String get() = "${fueling}记录"
    val fullDetailLine: String get() = "看完整${fueling}明细"
    val latestConsumption: String get() = "最新$consumption"
    val totalConsumption: String get() = "累计$consumption"
    val totalFueling: String get() = "累计$fueling"
    val fuelingCycle: String get() = "${fueling}周期"
    val avgFuelingCost: String get() = if (isElectric) "平均充电花费" else "平均油费"
    val consumptionTrend: String get() = "${consumption}趋势"
    val noTrendCaption: String get() = "至少两次${fueling}记录后展示趋势曲线。"
    val fuelMoney: String get() = if (isElectric) "充电费" else "油费"
    val perKmFuelCost: String get() = if (isElectric) "每公里电费" else "每公里油费"
    val volumeUnit: String get() = if (isElectric) "kWh" else "L"
    /**
     * Builds on volumeUnit, giving "kWh/100km" for electric and "L/100km" otherwise.
     */
    val consumeUnit: String get() = "$volumeUnit/100km"
    val unitPriceUnit: String get() = "元/$volumeUnit"
}
