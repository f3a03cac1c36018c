/*
 * Implements FuelRepository by turning each call into one endpoint object and sending it through
 * NetworkClient.sendWrapped, whose result becomes the method's return value. The client defaults
 * to NetworkClient.shared, but any instance can be passed to the constructor. No method keeps
 * state, caches or retries, so every call is a single request. Errors raised by the client reach
 * the caller unchanged.
 */
package cn.belvatia.gallon.data.repository

import cn.belvatia.gallon.data.model.FuelRange
import cn.belvatia.gallon.data.model.FuelRecord
import cn.belvatia.gallon.data.model.OilwearData
import cn.belvatia.gallon.data.model.Page
import cn.belvatia.gallon.data.model.RefuelForecast
import cn.belvatia.gallon.data.model.YearReport
import cn.belvatia.gallon.data.network.NetworkClient
import cn.belvatia.gallon.data.network.endpoint.DeleteFuelRecord
import cn.belvatia.gallon.data.network.endpoint.FuelEntry
import cn.belvatia.gallon.data.network.endpoint.FuelRecordList
import cn.belvatia.gallon.data.network.endpoint.OilOverview
import cn.belvatia.gallon.data.network.endpoint.RefuelForecastEndpoint
import cn.belvatia.gallon.data.network.endpoint.YearReportEndpoint

/**
 * 默认油耗仓库实现，接线真实端侧接口。
 */
class DefaultFuelRepository(
    private val network: NetworkClient = NetworkClient.shared
) : FuelRepository {

    /**
     * 获取指定车辆与时间范围的油耗概览。
     */
    override suspend fun oilwearSummary(carId: Int, range: FuelRange): OilwearData {
        // The selected range is sent as the endpoint's type argument.
        return network.sendWrapped(OilOverview(carId = carId, type = range))
    }

    /**
     * 获取油耗记录分页数据。
     */
    override suspend fun fuelRecords(
        carId: Int,
        page: Int,
        startDate: String?,
        endDate: String?,
        minPrice: Double?,
        maxPrice: Double?
    ): Page<FuelRecord> {
        // All filters are forwarded exactly as given, and null bounds are passed through rather
        // than dropped here.
        return network.sendWrapped(
            FuelRecordList(
                carId = carId,
                page = page,
                startDate = startDate,
                endDate = endDate,
                minPrice = minPrice,
                maxPrice = maxPrice
            )
        )
    }

    /**
     * 删除单条油耗流水记录。
     */
    override suspend fun deleteFuelRecord(id: Int): Boolean =
        network.sendWrapped(DeleteFuelRecord(id))

    /**
     * 新增或更新加油流水。
     */
    override suspend fun saveFuelRecord(
        params: Map<String, Any>,
        isUpdate: Boolean
    ): Boolean =
        network.sendWrapped(FuelEntry(params = params, isUpdate = isUpdate))

    /**
     * The forecast is requested for one car by its id alone, with no date or range.
     */
    override suspend fun refuelForecast(carId: Int): RefuelForecast =
        network.sendWrapped(RefuelForecastEndpoint(carId))

    /**
     * A null year is passed on as null, so this method picks no default year.
     */
    override suspend fun yearReport(carId: Int, year: Int?): YearReport =
        network.sendWrapped(YearReportEndpoint(carId, year))
}
