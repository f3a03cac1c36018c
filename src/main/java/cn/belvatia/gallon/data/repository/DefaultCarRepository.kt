/*
 * Implements the car repository as one network call per method, through an injected NetworkClient
 * that defaults to the shared instance. Each method wraps its arguments in a matching endpoint
 * object and passes it to sendWrapped. Catalog lookups return the response's list field, write
 * operations return the response id as a String, and carDetail returns the response unchanged.
 * String ids are parsed to Int before sending.
 */
package cn.belvatia.gallon.data.repository

import cn.belvatia.gallon.data.model.Brand
import cn.belvatia.gallon.data.model.BrandSeriesGroup
import cn.belvatia.gallon.data.model.CarDetail
import cn.belvatia.gallon.data.model.CarModel
import cn.belvatia.gallon.data.network.NetworkClient
import cn.belvatia.gallon.data.network.endpoint.BrandSearch
import cn.belvatia.gallon.data.network.endpoint.CarDetailEndpoint
import cn.belvatia.gallon.data.network.endpoint.DeleteCarEndpoint
import cn.belvatia.gallon.data.network.endpoint.ModelSearch
import cn.belvatia.gallon.data.network.endpoint.ModelYears
import cn.belvatia.gallon.data.network.endpoint.OilwearCarAdd
import cn.belvatia.gallon.data.network.endpoint.OilwearCarUpdate
import cn.belvatia.gallon.data.network.endpoint.SeriesSearch
import cn.belvatia.gallon.data.network.endpoint.SetCarImageEndpoint

class DefaultCarRepository(
    private val network: NetworkClient = NetworkClient.shared,
) : CarRepository {
    override suspend fun brands(vehicleType: Int): List<Brand> = network.sendWrapped(BrandSearch(vehicleType)).list

    /**
     * brandId.toInt() throws NumberFormatException for text such as "abc" before any request is
     * built; seriesId in the next two methods fails the same way.
     */
    override suspend fun seriesByBrand(brandId: String): List<BrandSeriesGroup> =
        network.sendWrapped(SeriesSearch(brandId.toInt())).list

    override suspend fun purchaseYears(seriesId: String): List<String> =
        network.sendWrapped(ModelYears(seriesId.toInt())).list

    /**
     * year is forwarded unchanged, so a null year reaches ModelSearch as null.
     */
    override suspend fun models(seriesId: String, year: String?): List<CarModel> =
        network.sendWrapped(ModelSearch(seriesId.toInt(), year)).list

    /**
     * The response id goes through toString, so an id of 42 comes back as "42"; updateCar,
     * deleteCar and setCarImage convert the same way.
     */
    override suspend fun addCar(params: Map<String, Any>): String =
        network.sendWrapped(OilwearCarAdd(params)).id.toString()

    override suspend fun updateCar(params: Map<String, Any>): String =
        network.sendWrapped(OilwearCarUpdate(params)).id.toString()

    override suspend fun carDetail(carId: Int): CarDetail =
        network.sendWrapped(CarDetailEndpoint(carId))

    override suspend fun deleteCar(carId: Int): String =
        network.sendWrapped(DeleteCarEndpoint(carId)).id.toString()

    override suspend fun setCarImage(carId: Int, imageUrl: String): String =
        network.sendWrapped(SetCarImageEndpoint(carId, imageUrl)).id.toString()
}
