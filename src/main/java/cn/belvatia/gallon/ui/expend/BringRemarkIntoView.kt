/*
 * Suspends for a fixed pause before asking for the remark row to be scrolled into view, so it must
 * be called from a coroutine.
 */
package cn.belvatia.gallon.ui.expend

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

/** 延后 220ms 再将备注行滚动到可见区域 */
internal suspend fun bringRemarkIntoView(remarkBringIntoViewRequester: BringIntoViewRequester) {
    delay(220)
    remarkBringIntoViewRequester.bringIntoView()
}
