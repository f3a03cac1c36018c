/*
 * Robolectric tests of the networking and repository layer against a StubBackend, with no UI.
 * Logging in follows the app's two calls: request a code, then log in with the code the backend
 * recorded. The user is then stored in UserManager, so later repository calls carry it. Other
 * tests cover server errors, the client signing itself in when no user is stored, server-computed
 * fuel figures and lenient JSON reading.
 */
package cn.belvatia.gallon.data

import cn.belvatia.gallon.data.model.CarItem
import cn.belvatia.gallon.data.model.FuelRecord
import cn.belvatia.gallon.data.model.User
import cn.belvatia.gallon.data.network.ApiException
import cn.belvatia.gallon.data.network.Json
import cn.belvatia.gallon.data.network.NetworkClient
import cn.belvatia.gallon.data.network.endpoint.Login
import cn.belvatia.gallon.data.repository.DefaultCarRepository
import cn.belvatia.gallon.data.repository.DefaultFuelRepository
import cn.belvatia.gallon.data.repository.DefaultUserRepository
import cn.belvatia.gallon.manager.UserManager
import cn.belvatia.gallon.stub.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * A new backend for each test instance, stopped in stop(); the network client is the shared
     * one.
     */
    private val backend = StubBackend().start()
    private val network = NetworkClient.shared

    @Before
    fun signedOut() = UserManager.logout()

    @After
    fun stop() = backend.stop()

    private fun phoneLogin(phone: String = "13800000001") = runBlocking {
        network.sendWrapped(Login.SendCode(phone))
        val response = network.sendWrapped(Login.LoginByPhone(phone, backend.issuedCode(phone)!!))
        UserManager.login(User(phone = response.phone, userId = response.userId.toString()))
    }

    @Test
    fun phoneLoginIdentifiesTheUserInLaterCalls() = runBlocking {
        phoneLogin()
        val profile = DefaultUserRepository().userInfo()
        assertEquals("13800000001", profile.user.phone)
        assertTrue(profile.user.boundPhone)
    }

    @Test
    fun wrongCodeSurfacesTheServerMessage() = runBlocking {
        network.sendWrapped(Login.SendCode("13800000002"))
        val error = runCatching { network.sendWrapped(Login.LoginByPhone("13800000002", "000000")) }.exceptionOrNull()
        assertTrue(error is ApiException.Server)
        // The server's message becomes the exception message, and its numeric code is kept on
        // ApiException.Server.
        assertEquals("验证码错误", error!!.message)
        assertEquals(10002, (error as ApiException.Server).code)
    }

    @Test
    fun requestWithoutUserReLogsInOnceAndSucceeds() = runBlocking {
        // Called with no user stored: it still succeeds and leaves a user in userFlow whose id
        // matches the returned profile.
        val profile = DefaultUserRepository().userInfo()
        val user = UserManager.userFlow.value
        assertNotNull(user?.userId)
        assertEquals(user!!.userId, profile.user.userId)
    }

    @Test
    fun carAndRefuelComeBackFromTheListCalls() = runBlocking {
        phoneLogin()
        val cars = DefaultCarRepository()
        val carId = cars.addCar(mapOf("car_type" to 1, "car_show_name" to "凯美瑞", "car_model" to 3101,
            "buying_time" to "2023-05-01", "initial_mileage" to 1000)).toInt()
        val fuel = DefaultFuelRepository()
        for ((mileage, volume) in listOf(1500 to 40.0, 2000 to 35.0)) {
            // The month comes from mileage / 500: 1500 gives 2024-03-01 and 2000 gives 2024-04-01,
            // so the later refuel has the higher mileage.
            fuel.saveFuelRecord(mapOf("car_id" to carId, "oli_date" to "2024-0${mileage / 500}-01 08:00:00",
                "latest_mileage" to mileage, "oli_price" to volume * 8, "original_price" to volume * 8,
                "unit_price" to 8.0, "fuel_charge" to volume, "is_fill" to 1, "last_forget" to 0), isUpdate = false)
        }
        val detail = cars.carDetail(carId)
        assertEquals("凯美瑞", detail.car.carShowName)
        assertEquals(2, detail.addCount)
        val page = fuel.fuelRecords(carId, page = 1)
        // Newest first. The 2000 km refuel covers 500 km on 35 L, and 35 / 500 × 100 = 7.0 per 100
        // km.
        assertEquals(listOf(2000, 1500), page.list.map { it.latestMileage })
        assertEquals(7.0, page.list.first().oliConsume!!, 0.001)
        assertEquals(500.0, page.list.first().intervalMileage!!, 0.001)
        assertEquals(2, page.totalCount)
    }

    /**
     * Each default differs from what the JSON should produce, so a field left unread fails its
     * assertion.
     */
    private data class Lenient(
        val count: Int = -1,
        val price: Double = -1.0,
        val fill: Boolean = false,
        val forget: Boolean = true,
        val record: FuelRecord? = null,
    )

    @Test
    fun lenientAdaptersReadTheShapesTheServerSends() {
        val value = Json.fromJson<Lenient>(
            """{"count":"12","price":"7.85","fill":1,"forget":"0","record":{"oli_date":"2024-03-05 08:09:10","create_time":"2024-03-06"}}"""
        )
        assertEquals(12, value.count)
        assertEquals(7.85, value.price, 0.0)
        assertTrue(value.fill)
        assertEquals(false, value.forget)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        assertEquals("2024-03-05 08:09:10", format.format(value.record!!.oliDate!!))
        assertEquals("2024-03-06 00:00:00", format.format(value.record.createTime!!))
    }

    @Test
    fun savedCarReadsBackWithItsDates() {
        val car = Json.fromJson<CarItem>("""{"id":5,"buying_time":"2023-05-01","car_show_name":"凯美瑞"}""")
        // Writing with the same Gson and reading back must give an equal data class, dates
        // included.
        val saved = Json.gson.fromJson(Json.gson.toJson(car), CarItem::class.java)
        assertEquals(car, saved)
    }
}
