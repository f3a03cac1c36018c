package cn.belvatia.gallon.ui.addcar

import cn.belvatia.gallon.EditCar
import cn.belvatia.gallon.data.model.CarModel
import cn.belvatia.gallon.data.model.CarType
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.model.FuelType
import cn.belvatia.gallon.data.model.Location
import cn.belvatia.gallon.data.model.effectiveFuelType

/**
 * Whole values print without decimals, others with at most two and no trailing zeros: 55.0 → "55",
 * 45.50 → "45.5", 45.678 → "45.68".
 */
private fun formatTank(value: Double): String = if (value % 1.0 == 0.0) {
    value.toLong().toString()
} else {
    String.format("%.2f", value).trimEnd('0').trimEnd('.')
}

/** 油箱容量（L）的展示文本；无容量时返回空串。 */
private fun CarModel.oilFuelTankText(): String =
    fuelTank?.takeIf { it > 0 }?.let { formatTank(it) }.orEmpty()

/**
 * 选定车型后按有效燃料类型预填油箱容量：
 * 燃油 → 填写正数容量；增程 → 仅在增程能源为燃油时填写；纯电不填。
 */
private fun CarModel.prefillTankFor(rangeExtenderEnergyType: EnergyType?): String =
    when (effectiveFuelType) {
        FuelType.OIL ->
            oilFuelTankText()

        // Null or electric range-extender energy leaves the tank empty.
        FuelType.MIXED ->
            if (rangeExtenderEnergyType == EnergyType.OIL) {
                oilFuelTankText()
            } else {
                ""
            }

        FuelType.ELECTRIC ->
            ""
    }

/** 由 [EditCar] 重建编辑页初值。 */
private fun initialEditState(edit: EditCar): AddCarFormState {
    // An unknown or missing type code falls back to FUEL_CAR.
    val ct = CarType.entries.find { it.code == edit.carTypeCode } ?: CarType.FUEL_CAR
    val price = edit.buyingPrice
        ?.let { String.format("%.2f", it) }
        .orEmpty()
    // 增程车且能源为电时不填油箱容量
    val tank = when {
        (edit.fuelTypeCode == FuelType.MIXED.code && edit.energyType == EnergyType.ELECTRIC) -> ""
        edit.fuelTank == null -> ""
        else -> edit.fuelTank.toString()
    }
    // Zero or negative mileage is shown as an empty field.
    val km = edit.initialMileage
        ?.takeIf { it > 0 }
        ?.toString()
        .orEmpty()
    // A missing purchase time defaults to the current moment.
    val buy = edit.buyingTimeMillis ?: System.currentTimeMillis()
    return AddCarFormState(
        carType = ct,
        price = price,
        fuelTank = tank,
        initialMileage = km,
        buyingTimeMillis = buy,
        carShowName = if (edit.carTypeCode == CarType.MOTORCYCLE.code) {
            // Only motorcycles keep a stored show name; other types start empty.
            edit.carShowName.orEmpty()
        } else {
            ""
        },
        carPicUrl = edit.logo,
        buyLocation = if (edit.cityId != null && edit.provinceId != null) {
            // Both ids are required; the city name may still be null.
            Location(
                city = edit.cityName,
                cityId = edit.cityId.toString(),
                provinceId = edit.provinceId.toString(),
            )
        } else {
            null
        },
        editCarId = edit.carId,
        carModelId = edit.carModelId?.toString(),
        carModelName = edit.carModelName,
        editCarShowName = edit.carShowName,
        vehicleEnergyType = edit.energyType
            ?: edit.isElectric?.let { if (it) EnergyType.ELECTRIC else EnergyType.OIL },
        vehicleFuelType = edit.fuelTypeCode?.let { code ->
            FuelType.entries.find { it.code == code }
        },
        editFuelTankCapacity = edit.fuelTank?.toString(),
        rangeExtenderEnergyType = if (edit.fuelTypeCode == FuelType.MIXED.code) {
            // An explicit energyType wins; otherwise isElectric true means electric, and false or
            // null means oil.
            edit.energyType ?: if (edit.isElectric == true) EnergyType.ELECTRIC else EnergyType.OIL
        } else {
            null
        },
    )
}

/** 车型展示名：长标题优先 */
fun CarModel.resolvedModelName(): String? =
    listOf(titleLong, titleMedium, titleShort, modelName)
        .firstOrNull { !it.isNullOrBlank() }
        ?.trim()

/** 车型展示名（carShowName）：brandName + seriesName 拼接，为空时回落到标题 */
fun CarModel.resolvedCarShowName(): String {
    val combined = listOfNotNull(brandName, seriesName)
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .joinToString(" ")
    // Blank parts are dropped before joining, so " A " with null gives "A"; titles apply only when
    // both are blank.
    if (combined.isNotEmpty()) return combined
    return listOf(titleMedium, titleLong, titleShort, modelName)
        .firstOrNull { !it.isNullOrBlank() }
        ?.trim()
        .orEmpty()
}

/** 列表展示名：中标题优先，其次品牌+车系，最后兜底。 */
fun CarModel.resolvedListDisplayName(): String {
    val list = listOf(titleMedium, titleLong, titleShort, modelName)
        .firstOrNull { !it.isNullOrBlank() }
        ?.trim()
    if (!list.isNullOrBlank()) return list
    // Unlike resolvedCarShowName, these parts are neither trimmed nor filtered before joining.
    val brandSeries = listOfNotNull(brandName, seriesName).joinToString(" ")
    return brandSeries.ifBlank { "已选车型" }
}

/** 选中展示名：长标题优先，其次品牌+车系，最后兜底。 */
fun CarModel.resolvedSelectionDisplayName(): String {
    val detail = listOf(titleLong, titleMedium, titleShort, modelName)
        .firstOrNull { !it.isNullOrBlank() }
        ?.trim()
    if (!detail.isNullOrBlank()) return detail
    val brandSeries = listOfNotNull(brandName, seriesName).joinToString(" ")
    return brandSeries.ifBlank { "已选车型" }
}

/** 接口用 energyType 字符串 */
val EnergyType.apiValue: String
    get() = if (this == EnergyType.ELECTRIC) "electric" else "oil"
