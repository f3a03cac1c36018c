/*
 * Car client that has no current car: its flow holds null and every setter call does nothing.
 */
package cn.belvatia.gallon.data.client

import cn.belvatia.gallon.data.model.CarItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 空实现：始终没有当前车辆，设置操作被忽略 */
object NoopCarClient : CarClient {
    /**
     * The flow is read-only and never emitted to, so collectors only ever receive null.
     */
    override val currentCarFlow: StateFlow<CarItem?> = MutableStateFlow<CarItem?>(null).asStateFlow()
    override fun setCurrentCar(car: CarItem?) {}
    override fun currentCar(): CarItem? = null
}
