/*
 * Declares the suspend contract for car data: catalog lookups that step from brands to a brand's
 * series groups, then to a series' purchase years and models, plus add, update, read, delete and
 * image calls on one car.
 */
package cn.belvatia.gallon.data.repository

import cn.belvatia.gallon.data.model.Brand
import cn.belvatia.gallon.data.model.BrandSeriesGroup
import cn.belvatia.gallon.data.model.CarDetail
import cn.belvatia.gallon.data.model.CarModel
import cn.belvatia.gallon.data.model.VehicleType

/** 车辆数据访问 */
interface CarRepository {
    /**
     * Kotlin forbids overrides from redeclaring this default, so calls through any implementation
     * that omit vehicleType send the passenger code.
     */
    suspend fun brands(vehicleType: Int = VehicleType.PASSENGER.code): List<Brand>
    suspend fun seriesByBrand(brandId: String): List<BrandSeriesGroup>
    suspend fun purchaseYears(seriesId: String): List<String>
    suspend fun models(seriesId: String, year: String? = null): List<CarModel>
    suspend fun addCar(params: Map<String, Any>): String // 返回 id
    suspend fun updateCar(params: Map<String, Any>): String // 返回 id
    suspend fun carDetail(carId: Int): CarDetail
    suspend fun deleteCar(carId: Int): String // 返回 id
    suspend fun setCarImage(carId: Int, imageUrl: String): String // 返回 id
}
