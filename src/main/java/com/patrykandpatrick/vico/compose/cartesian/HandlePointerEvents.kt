/*
 * Loops over pointer events and reads only the first change of each, turning it into a zoom
 * request or a chart interaction. A wheel scroll zooms only when scrolling is enabled and a zoom
 * callback exists. Otherwise, press, release, move, enter and exit become Interaction values with
 * no data entries. The loop has no exit condition, so it runs until its coroutine is cancelled.
 */
package com.patrykandpatrick.vico.compose.cartesian

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType

import com.patrykandpatrick.vico.compose.cartesian.marker.Interaction

internal suspend fun AwaitPointerEventScope.handlePointerEvents(
  scrollState: VicoScrollState,
  onZoom: ((Float, Offset) -> Unit)?,
  onInteraction: ((Interaction) -> Unit)?,
  consumeMoveEvents: Boolean,
) {
  while (true) {
    val event = awaitPointerEvent()
    val changeOfInterest = event.changes.first()
    val position = changeOfInterest.position
    val point = position.toPoint()

    if (event.type == PointerEventType.Scroll && scrollState.scrollEnabled && onZoom != null) {
      // For example, a wheel delta y of 2 gives a factor of 1 − 0.2 = 0.8, and a delta of −1 gives
      // 1.1.
      onZoom(1f - changeOfInterest.scrollDelta.y * 0.1f, changeOfInterest.position)
    } else if (onInteraction != null) {
      when (event.type) {
        PointerEventType.Press -> {
          // A press with more than one pointer ends the interaction instead.
          if (event.changes.size == 1) {
            onInteraction(Interaction.Press(point, activeDataEntries = null))
          } else {
            onInteraction(Interaction.Release(point, activeDataEntries = null))
          }
        }
        PointerEventType.Release -> onInteraction(Interaction.Release(point, activeDataEntries = null))
        PointerEventType.Move -> {
          // Move changes stay unconsumed whenever scrolling is enabled.
          if (consumeMoveEvents && !scrollState.scrollEnabled) changeOfInterest.consume()
          onInteraction(Interaction.Move(point, activeDataEntries = null))
        }
        PointerEventType.Enter -> onInteraction(Interaction.Enter(point, activeDataEntries = null))
        PointerEventType.Exit -> {
          // The exit counts as touch-originated when the position still fits the input area's
          // size.
          val isTouchEvent = position.fits(size)
          onInteraction(Interaction.Exit(point, isTouchEvent, activeDataEntries = null))
        }
      }
    }
  }
}
