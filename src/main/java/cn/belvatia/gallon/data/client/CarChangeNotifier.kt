/*
 * Signals car changes to collectors; only those already collecting receive each signal.
 */
package cn.belvatia.gallon.data.client

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

// 轻量广播：车辆变更时发出事件。
object CarChangeNotifier {
    /**
     * Nothing is replayed. With subscribers present, tryEmit fails once 8 signals are waiting
     * unread.
     */
    private val _changes = MutableSharedFlow<Unit>(
        replay = 0, extraBufferCapacity = 8)
    val changes: SharedFlow<Unit> = _changes.asSharedFlow()

    fun notifyChanged() {
        _changes.tryEmit(Unit)
    }
}
