package cn.belvatia.gallon

import androidx.test.core.app.ActivityScenario
import cn.belvatia.gallon.data.client.DefaultCarClient
import cn.belvatia.gallon.data.model.User
import cn.belvatia.gallon.data.network.NetworkClient
import cn.belvatia.gallon.data.network.endpoint.Login as LoginApi
import cn.belvatia.gallon.data.repository.DefaultCarRepository
import cn.belvatia.gallon.data.repository.DefaultExpenseRepository
import cn.belvatia.gallon.data.repository.DefaultFuelRepository
import cn.belvatia.gallon.manager.UmengAnalytics
import cn.belvatia.gallon.manager.UserManager
import cn.belvatia.gallon.stub.StubBackend
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking

/** Accounts, cars, refuels and expenses entered through the app's own repositories; the app's start. */
object Fixtures {
    /** Starts the app as Android does; [consented] stands for the privacy consent of an earlier launch. */
    fun launch(consented: Boolean = true): ActivityScenario<MainActivity> {
        if (consented) UmengAnalytics.markPrivacyConsentedAndInit()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    fun daysAgo(days: Int): String = format.format(Date(System.currentTimeMillis() - days * 86_400_000L))

    fun login(backend: StubBackend, phone: String = "13900000001") = runBlocking {
        NetworkClient.shared.sendWrapped(LoginApi.SendCode(phone))
        val response = NetworkClient.shared.sendWrapped(LoginApi.LoginByPhone(phone, backend.issuedCode(phone)!!))
        UserManager.login(User(phone = response.phone, userId = response.userId.toString(), boundPhone = true))
        // Car ids restart with every stand-in, so a car chosen in an earlier test must not carry over.
        DefaultCarClient().setCurrentCar(null)
    }

    /** A car of a catalogue model: 3101 and 5101 are petrol, 2101 electric. */
    fun addCar(name: String, model: Int = 3101, initialMileage: Int = 100): Int = runBlocking {
        DefaultCarRepository().addCar(mapOf("car_type" to 1, "car_show_name" to name, "car_model" to model,
            "buying_time" to "2023-05-01", "initial_mileage" to initialMileage)).toInt()
    }

    fun addRefuel(carId: Int, daysAgo: Int, mileage: Int, volume: Double, unitPrice: Double = 7.5, date: String = daysAgo(daysAgo)) = runBlocking {
        val money = volume * unitPrice
        DefaultFuelRepository().saveFuelRecord(mapOf("car_id" to carId, "oli_date" to date, "latest_mileage" to mileage,
            "oli_price" to money, "original_price" to money, "unit_price" to unitPrice, "fuel_charge" to volume,
            "oli_surplus" to 1, "is_fill" to 1, "last_forget" to 0, "remarks" to ""), isUpdate = false)
    }

    fun addExpense(carId: Int, time: String, type: Int, money: Double, remarks: String = "") = runBlocking {
        DefaultExpenseRepository().addExpense(mapOf("car_id" to carId, "cost_time" to time, "cost_type" to type,
            "money" to money, "remarks" to remarks))
    }
}
