/*
 * Hosts the Compose UI. It enables edge-to-edge drawing, then sets a themed full-screen surface
 * whose content is the double-back-to-exit navigation, wired so that exiting finishes this
 * activity.
 */
package cn.belvatia.gallon

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier

import cn.belvatia.gallon.theme.GallonTheme

class MainActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // 启用边缘到边缘显示
    enableEdgeToEdge()

    setContent {
      GallonTheme {
        Surface(
          modifier = Modifier.fillMaxSize(),
          color = MaterialTheme.colorScheme.background
        ) {
          // A second back press within the interval at the root calls this, finishing the
          // activity.
          DoubleBackToExitNavigation(onExitApp = { finish() })
        }
      }
    }
  }
}
