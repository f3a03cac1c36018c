/*
 * Wraps the main navigation so a back press at the root exits only if it comes within two seconds
 * of an earlier press. Otherwise it stores the press time and shows a toast asking for a second
 * press.
 */
package cn.belvatia.gallon

import android.os.SystemClock
import android.widget.Toast

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

private const val BACK_EXIT_INTERVAL_MS = 2_000L

@Composable
internal fun DoubleBackToExitNavigation(
  onExitApp: () -> Unit
) {
  val lastBackMillis = remember { mutableLongStateOf(0L) }
  val context = LocalContext.current
  val onBack = remember(context, onExitApp) {
    {
      val now = SystemClock.elapsedRealtime()
      // Zero means no earlier press. For example, presses at 5000 and 6500 ms are 1500 ms apart,
      // which is at most 2000, so the app exits.
      if (lastBackMillis.longValue != 0L &&
        now - lastBackMillis.longValue <= BACK_EXIT_INTERVAL_MS
      ) {
        onExitApp()
      } else {
        lastBackMillis.longValue = now
        Toast.makeText(context, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show()
      }
    }
  }
  MainNavigation(onRootBack = onBack, onExitApp = onExitApp)
}
