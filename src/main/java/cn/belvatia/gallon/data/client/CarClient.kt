package cn.belvatia.gallon.data.client

import cn.belvatia.gallon.data.model.CarItem
import kotlinx.coroutines.flow.StateFlow

// 抽象当前车辆访问：调用方只依赖 currentCarFlow / setCurrentCar，不关心持久化细节。
// 目前由 DefaultCarClient 用 SharedPreferences 实现。
interface CarClient {
    /**
     * Null means no current car is selected.
     */
    val currentCarFlow: StateFlow<CarItem?>

    fun currentCar(): CarItem?

    fun setCurrentCar(car: CarItem?)
}
