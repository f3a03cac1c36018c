/*
 * Declares the suspend calls for refuel and charge records and consumption statistics of one car,
 * chosen by carId. Record listing is paged, and its date and price filters default to null, so
 * callers pass only the ones they need.
 */
package cn.belvatia.gallon.data.repository

import cn.belvatia.gallon.data.model.FuelRange
import cn.belvatia.gallon.data.model.FuelRecord
import cn.belvatia.gallon.data.model.OilwearData
import cn.belvatia.gallon.data.model.Page
import cn.belvatia.gallon.data.model.RefuelForecast
import cn.belvatia.gallon.data.model.YearReport

/** 加油/充电记录与油耗统计数据访问 */
interface FuelRepository {
    suspend fun oilwearSummary(carId: Int, range: FuelRange): OilwearData
    suspend fun fuelRecords(
        carId: Int,
        page: Int,
        startDate: String? = null,
        endDate: String? = null,
        minPrice: Double? = null,
        maxPrice: Double? = null,
    ): Page<FuelRecord>
    suspend fun deleteFuelRecord(id: Int): Boolean
    /**
     * Adding and editing share this call, and isUpdate says which one the params describe.
     */
    suspend fun saveFuelRecord(params: Map<String, Any>, isUpdate: Boolean): Boolean
    suspend fun refuelForecast(carId: Int): RefuelForecast
    suspend fun yearReport(carId: Int, year: Int?): YearReport
}
