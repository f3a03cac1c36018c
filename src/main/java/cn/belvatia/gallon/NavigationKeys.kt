package cn.belvatia.gallon

import cn.belvatia.gallon.data.model.FuelRecord
import cn.belvatia.gallon.data.model.RemainingFuelLevel
import java.util.Date

// ─── FuelRecord 映射扩展函数 ──────────────────────────────────────────────────

/** 将 [FuelRecord] 领域模型转换为 [EditFuel] 导航 key。 */
fun FuelRecord.toEditFuel(previousMileage: Int): EditFuel = EditFuel(
    carId            = carId ?: 0,
    previousMileage  = previousMileage,
    recordId         = id ?: 0,
    energyType       = energyType,
    dateMillis       = oliDate?.time,
    latestMileage    = latestMileage,
    oliPrice         = oliPrice,
    originalPrice    = originalPrice,
    fuelCharge       = fuelCharge,
    unitPrice        = unitPrice,
    isFill           = isFill,
    surplusCode      = oliSurplus?.code ?: RemainingFuelLevel.LIGHT.code,
    residualPercentage = residualPercentage,
    lastForget       = lastForget,
    remarks          = remarks,
    remarkImage      = remarkImage,
    lng              = lng,
    lat              = lat,
)

/** 将 [FuelRecord] 领域模型转换为 [FuelRecordDetail] 导航 key。 */
fun FuelRecord.toFuelRecordDetail(previousMileage: Int): FuelRecordDetail = FuelRecordDetail(
    carId            = carId ?: 0,
    previousMileage  = previousMileage,
    recordId         = id ?: 0,
    energyType       = energyType,
    dateMillis       = oliDate?.time,
    latestMileage    = latestMileage,
    intervalMileage  = intervalMileage,
    oliPrice         = oliPrice,
    originalPrice    = originalPrice,
    fuelCharge       = fuelCharge,
    unitPrice        = unitPrice,
    isFill           = isFill,
    surplusCode      = oliSurplus?.code ?: RemainingFuelLevel.LIGHT.code,
    residualPercentage = residualPercentage,
    oliNewConsume    = oliNewConsume,
    oliConsume       = oliConsume,
    lastForget       = lastForget,
    remarks          = remarks,
    remarkImage      = remarkImage,
    createTimeMillis = createTime?.time,
    updateTimeMillis = updateTime?.time,
)

/** 将 [EditFuel] 导航 key 还原为 [FuelRecord] 领域模型。 */
fun EditFuel.toFuelRecord(): FuelRecord = FuelRecord(
    id               = recordId,
    carId            = carId,
    energyType       = energyType,
    oliDate          = dateMillis?.let { Date(it) },
    latestMileage    = latestMileage,
    previousMileage  = previousMileage,
    oliPrice         = oliPrice,
    originalPrice    = originalPrice,
    fuelCharge       = fuelCharge,
    unitPrice        = unitPrice,
    isFill           = isFill,
    oliSurplus       = RemainingFuelLevel.entries.find { it.code == surplusCode }
        ?: RemainingFuelLevel.LIGHT,
    residualPercentage = residualPercentage,
    lastForget       = lastForget,
    remarks          = remarks,
    remarkImage      = remarkImage,
    lng              = lng,
    lat              = lat,
)

/** 将 [FuelRecordDetail] 导航 key 还原为 [FuelRecord] 领域模型。 */
fun FuelRecordDetail.toFuelRecord(): FuelRecord = FuelRecord(
    id               = recordId,
    carId            = carId,
    energyType       = energyType,
    oliDate          = dateMillis?.let { Date(it) },
    latestMileage    = latestMileage,
    intervalMileage  = intervalMileage,
    previousMileage  = previousMileage,
    oliPrice         = oliPrice,
    originalPrice    = originalPrice,
    fuelCharge       = fuelCharge,
    unitPrice        = unitPrice,
    isFill           = isFill,
    oliSurplus       = RemainingFuelLevel.entries.find { it.code == surplusCode }
        ?: RemainingFuelLevel.LIGHT,
    residualPercentage = residualPercentage,
    oliNewConsume    = oliNewConsume,
    oliConsume       = oliConsume,
    lastForget       = lastForget,
    remarks          = remarks,
    remarkImage      = remarkImage,
    createTime       = createTimeMillis?.let { Date(it) },
    updateTime       = updateTimeMillis?.let { Date(it) },
)
