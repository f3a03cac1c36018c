/*
 * Builds one fixed light Material3 color scheme and provides it to everything inside GallonTheme.
 * The primary, secondary and container roles take the shared green and gold tokens, and the other
 * roles are set inline. The surface containers step from white through darker warm greys, and
 * outlineVariant is gold at 35% alpha. No dark or dynamic scheme is chosen, so the colors do not
 * follow the system theme.
 */
package cn.belvatia.gallon.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import cn.belvatia.gallon.ui.components.gallonGold
import cn.belvatia.gallon.ui.components.gallonGoldLightest
import cn.belvatia.gallon.ui.components.gallonGreenLight
import cn.belvatia.gallon.ui.components.gallonHouseGreen
import cn.belvatia.gallon.ui.components.gallonStarbucksGreen

/**
 * The app's Material3 theme: the green family of GallonVisualTokens on a warm light canvas.
 */
private val GallonColors = lightColorScheme(
    primary = gallonStarbucksGreen,
    onPrimary = Color.White,
    primaryContainer = gallonGreenLight,
    onPrimaryContainer = gallonHouseGreen,
    secondary = gallonHouseGreen,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFE3EEF9),
    onSecondaryContainer = Color(0xFF0D2A4A),
    tertiary = Color(0xFFB7791F),
    onTertiary = Color.White,
    tertiaryContainer = gallonGoldLightest,
    onTertiaryContainer = Color(0xFF4A3300),
    error = Color(0xFFC62828),
    errorContainer = Color(0xFFFDE7E7),
    background = Color(0xFFF7F7F5),
    onBackground = Color(0xFF1B1B1B),
    surface = Color.White,
    onSurface = Color(0xFF1B1B1B),
    surfaceVariant = Color(0xFFF0EEE9),
    onSurfaceVariant = Color(0xFF5C5C5C),
    surfaceContainerLowest = Color.White,
    surfaceContainerLow = Color(0xFFFBFAF8),
    surfaceContainer = Color(0xFFF4F2EE),
    surfaceContainerHigh = Color(0xFFEDEBE6),
    surfaceContainerHighest = Color(0xFFE6E4DF),
    outline = Color(0xFFBDBAB3),
    outlineVariant = gallonGold.copy(alpha = 0.35f),
)

@Composable
fun GallonTheme(content: @Composable () -> Unit) {
    // Only colorScheme is overridden, so typography and shapes stay at MaterialTheme's defaults.
    MaterialTheme(colorScheme = GallonColors, content = content)
}
