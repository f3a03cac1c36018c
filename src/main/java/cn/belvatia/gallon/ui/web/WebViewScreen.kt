/*
 * Shows a remote page in an Android WebView, hosted through AndroidView inside a Scaffold whose
 * top bar calls onBack.
 */
package cn.belvatia.gallon.ui.web

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * A web page under a top bar with back; links stay inside the WebView.
 */
@Composable
fun WebViewScreen(title: String, url: String, onBack: () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsWebViewScreen.backIcon)
                },
            )
        },
    ) { padding ->
        AndroidView(
            modifier = Modifier.fillMaxSize().padding(padding),
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    // A plain WebViewClient makes followed links load in this view instead of
                    // being handed to another app.
                    webViewClient = WebViewClient()
                    // Runs only when the factory creates the view; with no update block, a later
                    // url is not loaded into an existing view.
                    loadUrl(url)
                }
            },
        )
    }
}
