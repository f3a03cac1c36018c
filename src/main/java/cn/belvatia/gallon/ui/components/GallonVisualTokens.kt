package cn.belvatia.gallon.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Only horizontal padding is set here, while GallonCardPadding pads all four sides.
 */
val GallonContentPadding = PaddingValues(horizontal = GallonSpacing.lg)
val GallonCardPadding = PaddingValues(GallonSpacing.lg)

@Composable
fun GallonSectionHeader(title: String, modifier: Modifier = Modifier) {
    Text(
        title,
        modifier = modifier.padding(start = 4.dp),
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Medium,
        color = MaterialTheme.colorScheme.onSurface,
    )
}

@Composable
fun GallonDivider(modifier: Modifier = Modifier) {
    HorizontalDivider(modifier = modifier, color = GallonHairlineSoft)
}

@Composable
fun GallonActionButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    text: String,
    trailingIcon: Boolean = true,
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = MaterialTheme.shapes.small,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary,
        ),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Text(text, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Medium)
        if (trailingIcon) {
            // AutoMirrored flips the arrow in right-to-left layouts. The description is null
            // because the label text already gives the button its meaning.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = null,
                modifier = Modifier.padding(start = 8.dp).size(16.dp),
            )
        }
    }
}

@Composable
fun GallonMessageState(
    title: String,
    body: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: () -> Unit = {},
) {
    Column(
        modifier = modifier.padding(GallonSpacing.xxl),
        verticalArrangement = Arrangement.spacedBy(GallonSpacing.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            title,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Start,
            color = MaterialTheme.colorScheme.onBackground,
        )
        Text(
            text = body,
            style = MaterialTheme.typography.bodyMedium,
            color = GallonBody,
        )
        // The button is shown only when a label is given. Without a label, onAction is never wired
        // up.
        if (actionLabel != null) {
            GallonActionButton(
                text = actionLabel,
                modifier = Modifier.padding(top = GallonSpacing.sm),
                onClick = onAction,
            )
        }
    }
}

@Composable
fun GallonWarningCard(
    message: String,
    actionLabel: String,
    onAction: () -> Unit,
    modifier: Modifier = Modifier,
) {
    GallonCard(modifier = modifier) {
        Row(
            modifier = Modifier.padding(GallonCardPadding),
            horizontalArrangement = Arrangement.spacedBy(GallonSpacing.md),
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = message,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.weight(1f),
            )
            OutlinedButton(
                onClick = onAction,
                shape = MaterialTheme.shapes.small,
                border = BorderStroke(1.dp, GallonHairline),
            ) {
                Text(actionLabel)
            }
        }
    }
}

@Composable
fun GallonCardColumn(
    modifier: Modifier = Modifier,
    padding: PaddingValues = GallonCardPadding,
    spacing: Dp = GallonSpacing.md,
    content: @Composable ColumnScope.() -> Unit,
) {
    GallonCard(modifier = modifier) {
        // The padding is applied inside GallonCard, so the card surface still reaches its edges.
        // The caller's modifier goes to the card itself.
        Column(
            Modifier.padding(padding),
            verticalArrangement = Arrangement.spacedBy(spacing),
        ) {
            content()
        }
    }
}

/**
 * The RowScope receiver limits this divider to Row content.
 */
@Composable
fun RowScope.GallonVerticalDivider() {
    VerticalDivider(
        modifier = Modifier.padding(horizontal = 4.dp).size(width = 1.dp, height = 36.dp),
        color = GallonHairlineSoft,
    )
}

val GallonImproveGreen: Color @Composable get() = MaterialTheme.colorScheme.primary
val GallonImproveGreenBg: Color @Composable get() = MaterialTheme.colorScheme.primaryContainer
/**
 * This is primary at 42% alpha, so the border is a tinted version of GallonImproveGreen rather
 * than a separate hue.
 */
val GallonImproveGreenBorder: Color @Composable get() = MaterialTheme.colorScheme.primary.copy(alpha = 0.42f)
val GallonWorseRed: Color @Composable get() = MaterialTheme.colorScheme.error
val GallonWorseRedBg: Color @Composable get() = MaterialTheme.colorScheme.errorContainer
val GallonInfoBlue: Color get() = Color(0xFF2080F0)
val GallonInfoBlueBg: Color @Composable get() = MaterialTheme.colorScheme.secondaryContainer
/**
 * GallonWarningAmber and GallonOtherOrange both resolve to tertiary, so they render identically
 * under any scheme.
 */
val GallonWarningAmber: Color @Composable get() = MaterialTheme.colorScheme.tertiary
val GallonWarningAmberBg: Color @Composable get() = MaterialTheme.colorScheme.tertiaryContainer
val GallonOtherOrange: Color @Composable get() = MaterialTheme.colorScheme.tertiary
val GallonCanvas: Color @Composable get() = MaterialTheme.colorScheme.background
val GallonSurface1: Color @Composable get() = MaterialTheme.colorScheme.surfaceContainerLowest
val GallonSurface2: Color @Composable get() = MaterialTheme.colorScheme.surfaceContainerHigh
val GallonSurface3: Color @Composable get() = MaterialTheme.colorScheme.primaryContainer
val GallonInk: Color @Composable get() = MaterialTheme.colorScheme.onSurface
val GallonInkMuted: Color @Composable get() = MaterialTheme.colorScheme.onPrimaryContainer
val GallonBody: Color @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant
val GallonBodySubtle: Color @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.82f)
val GallonMute: Color @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.72f)
val GallonHairline: Color @Composable get() = MaterialTheme.colorScheme.outline.copy(alpha = 0.72f)
val GallonHairlineSoft: Color @Composable get() = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.72f)
val GallonHairlineStrong: Color @Composable get() = MaterialTheme.colorScheme.outline
val GallonBrandPrimary: Color @Composable get() = MaterialTheme.colorScheme.primary
val GallonStarbucksGreen: Color get() = Color(0xFF006241)
val GallonGreenAccent: Color @Composable get() = MaterialTheme.colorScheme.primary
val GallonHouseGreen: Color get() = Color(0xFF1E3932)
val GallonGreenLight: Color get() = Color(0xFFD4E9E2)
val GallonGold: Color get() = Color(0xFFCBA258)
val GallonGoldLightest: Color get() = Color(0xFFFAF6EE)
val GallonNeutralWarm: Color @Composable get() = MaterialTheme.colorScheme.surfaceContainer
val GallonCeramic: Color @Composable get() = MaterialTheme.colorScheme.surfaceContainerHigh
val GallonRequiredRed: Color @Composable get() = MaterialTheme.colorScheme.error
/** The lower-case names the screens import, for the same colours as above. */
val gallonBody: Color @Composable @JvmName("getGallonBodyToken") get() = GallonBody
val gallonBodySubtle: Color @Composable @JvmName("getGallonBodySubtleToken") get() = GallonBodySubtle
val gallonCanvas: Color @Composable @JvmName("getGallonCanvasToken") get() = GallonCanvas
val gallonGold: Color @JvmName("getGallonGoldToken") get() = GallonGold
val gallonGoldLightest: Color @JvmName("getGallonGoldLightestToken") get() = GallonGoldLightest
val gallonGreenAccent: Color @Composable @JvmName("getGallonGreenAccentToken") get() = GallonGreenAccent
val gallonGreenLight: Color @JvmName("getGallonGreenLightToken") get() = GallonGreenLight
val gallonHairline: Color @Composable @JvmName("getGallonHairlineToken") get() = GallonHairline
val gallonHairlineSoft: Color @Composable @JvmName("getGallonHairlineSoftToken") get() = GallonHairlineSoft
val gallonHouseGreen: Color @JvmName("getGallonHouseGreenToken") get() = GallonHouseGreen
val gallonImproveGreen: Color @Composable @JvmName("getGallonImproveGreenToken") get() = GallonImproveGreen
val gallonInk: Color @Composable @JvmName("getGallonInkToken") get() = GallonInk
val gallonMute: Color @Composable @JvmName("getGallonMuteToken") get() = GallonMute
val gallonNeutralWarm: Color @Composable @JvmName("getGallonNeutralWarmToken") get() = GallonNeutralWarm
val gallonRequiredRed: Color @Composable @JvmName("getGallonRequiredRedToken") get() = GallonRequiredRed
val gallonStarbucksGreen: Color @JvmName("getGallonStarbucksGreenToken") get() = GallonStarbucksGreen
val gallonSurface2: Color @Composable @JvmName("getGallonSurface2Token") get() = GallonSurface2

/** The spacing scale shared by cards, sections and message states. */
object GallonSpacing {
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 24.dp
    val xxl = 32.dp
}

/**
 * The plain card surface; it adds no inner padding, so callers pad their own content.
 */
@Composable
fun GallonCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = modifier,
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = GallonSurface1, contentColor = GallonInk),
        border = BorderStroke(1.dp, GallonHairlineSoft),
        content = content,
    )
}
