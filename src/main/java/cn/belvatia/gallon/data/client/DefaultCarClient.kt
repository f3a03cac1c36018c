/*
 * Persists the chosen car as JSON in SharedPreferences and mirrors it in one StateFlow kept in the
 * companion, so every instance shares the same state. The flow is seeded from storage when the
 * companion is first used, and setCurrentCar updates storage and then the flow.
 */
package cn.belvatia.gallon.data.client

import android.content.Context
import androidx.core.content.edit
import cn.belvatia.gallon.appContext
import cn.belvatia.gallon.data.model.CarItem
import cn.belvatia.gallon.data.network.Json
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// 用单例状态，确保任意入口写入后，所有 collect(currentCarFlow) 的订阅者都能立刻收到新值。
class DefaultCarClient(context: Context = appContext) : CarClient {
    /**
     * Writes go through this context, while the initial read uses appContext; both use the
     * car_store file.
     */
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    override val currentCarFlow: StateFlow<CarItem?>
        get() = state.asStateFlow()

    override fun currentCar(): CarItem? = currentCarFlow.value

    override fun setCurrentCar(car: CarItem?) {
        // edit applies asynchronously by default, so collectors see the new value before the disk
        // write may finish.
        prefs.edit {
            if (car == null) remove(KEY_DEFAULT_CAR)
            else putString(KEY_DEFAULT_CAR, Json.gson.toJson(car))
        }
        state.value = car
    }

    private companion object {
        const val PREFS = "car_store"
        const val KEY_DEFAULT_CAR = "defaultCar"
        val state = MutableStateFlow(readSavedCar())

        /**
         * A missing key or JSON that fails to parse both give null rather than an exception.
         */
        private fun readSavedCar(): CarItem? =
            appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_DEFAULT_CAR, null)
                ?.let { json -> runCatching { Json.gson.fromJson(json, CarItem::class.java) }.getOrNull() }
    }
}
