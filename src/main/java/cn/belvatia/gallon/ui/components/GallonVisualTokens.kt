/*
 * Defines the shared look of the gallon screens: spacing and padding constants, color tokens, and
 * small composables for section headers, dividers, buttons, cards and message states. Most color
 * tokens are @Composable getters that read MaterialTheme.colorScheme on each access, so they
 * follow whichever scheme is in effect, while the few built from fixed hex values do not. The
 * composables build on one another. GallonWarningCard and GallonCardColumn wrap their content in
 * GallonCard, GallonMessageState reuses GallonActionButton, and borders and dividers draw with the
 * hairline tokens. None of them holds state, so each draws from its arguments and the current
 * theme alone.
 */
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
 * This applies a horizontal-only 16dp inset for screen content, unlike GallonCardPadding, which
 * pads all four sides by the same 16dp.
 */
val GallonContentPadding = PaddingValues(horizontal = GallonSpacing.lg)
val GallonCardPadding = PaddingValues(GallonSpacing.lg)

@Composable
fun GallonSectionHeader(title: String, modifier: Modifier = Modifier) {
    // The 4dp start inset is appended to the caller's modifier chain, so it adds to any padding
    // the caller already set.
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
    // It uses outlineVariant at 72% alpha, the same color as GallonCard's border and
    // GallonVerticalDivider's line.
    HorizontalDivider(modifier = modifier, color = gallonHairlineSoft)
}

/**
 * The text parameter follows the defaulted modifier, so callers that skip modifier must pass text
 * by name, as GallonMessageState does.
 */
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
            // The arrow has a null contentDescription, so accessibility services announce only the
            // label. The auto-mirrored vector flips in right-to-left layouts.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = null,
                modifier = Modifier.padding(start = 8.dp).size(16.dp),
            )
        }
    }
}

/**
 * The button appears only when actionLabel is non-null, and onAction defaults to a no-op, so a
 * message without an action needs no callback.
 */
@Composable
fun GallonMessageState(
    title: String,
    body: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: () -> Unit = {},
) {
    // Every side gets 32dp of padding, and children sit 8dp apart. The button adds its own 8dp top
    // padding, so the gap above it is 16dp while the gap between title and body stays 8dp.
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
            color = gallonBody,
        )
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
        // The children sit 12dp apart, and Top alignment keeps the button level with the first
        // line of a wrapped message.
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
                border = BorderStroke(1.dp, gallonHairline),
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
        // Content runs inside this padded Column, so ColumnScope modifiers such as weight measure
        // against the padded area. By default, children are 12dp apart inside 16dp of padding.
        Column(
            Modifier.padding(padding),
            verticalArrangement = Arrangement.spacedBy(spacing),
        ) {
            content()
        }
    }
}

@Composable
fun RowScope.GallonVerticalDivider() {
    VerticalDivider(
        modifier = Modifier.padding(horizontal = 4.dp).size(width = 1.dp, height = 36.dp),
        color = gallonHairlineSoft,
    )
}

/**
 * These getters can only be read during composition. gallonImproveGreen, gallonBrandPrimary and
 * gallonGreenAccent all resolve to primary.
 */
val gallonImproveGreen: Color @Composable get() = MaterialTheme.colorScheme.primary
val gallonImproveGreenBg: Color @Composable get() = MaterialTheme.colorScheme.primaryContainer
/**
 * This is primary at 42% alpha, so the border is a tinted version of gallonImproveGreen rather
 * than a separate hue.
 */
val gallonImproveGreenBorder: Color @Composable get() = MaterialTheme.colorScheme.primary.copy(alpha = 0.42f)
/**
 * gallonWorseRed and gallonRequiredRed both resolve to error, so they always match.
 */
val gallonWorseRed: Color @Composable get() = MaterialTheme.colorScheme.error
val gallonWorseRedBg: Color @Composable get() = MaterialTheme.colorScheme.errorContainer
val gallonInfoBlue: Color get() = Color(0xFF2080F0)
val gallonInfoBlueBg: Color @Composable get() = MaterialTheme.colorScheme.secondaryContainer
/**
 * gallonWarningAmber and gallonOtherOrange both resolve to tertiary, so they render identically
 * under any scheme.
 */
val gallonWarningAmber: Color @Composable get() = MaterialTheme.colorScheme.tertiary
val gallonWarningAmberBg: Color @Composable get() = MaterialTheme.colorScheme.tertiaryContainer
val gallonOtherOrange: Color @Composable get() = MaterialTheme.colorScheme.tertiary
val gallonCanvas: Color @Composable get() = MaterialTheme.colorScheme.background
/**
 * gallonSurface2 shares surfaceContainerHigh with gallonCeramic, and gallonSurface3 shares
 * primaryContainer with gallonImproveGreenBg.
 */
val gallonSurface1: Color @Composable get() = MaterialTheme.colorScheme.surfaceContainerLowest
val gallonSurface2: Color @Composable get() = MaterialTheme.colorScheme.surfaceContainerHigh
val gallonSurface3: Color @Composable get() = MaterialTheme.colorScheme.primaryContainer
val gallonInk: Color @Composable get() = MaterialTheme.colorScheme.onSurface
val gallonInkMuted: Color @Composable get() = MaterialTheme.colorScheme.onPrimaryContainer
val gallonBody: Color @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant
/**
 * The body text colors step down from onSurfaceVariant at full strength in gallonBody, to 82%
 * alpha here, to 72% in gallonMute.
 */
val gallonBodySubtle: Color @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.82f)
val gallonMute: Color @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.72f)
/**
 * The hairlines go from strongest to weakest: gallonHairlineStrong is outline at full alpha,
 * gallonHairline is outline at 72%, and gallonHairlineSoft is outlineVariant at 72%.
 */
val gallonHairline: Color @Composable get() = MaterialTheme.colorScheme.outline.copy(alpha = 0.72f)
val gallonHairlineSoft: Color @Composable get() = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.72f)
val gallonHairlineStrong: Color @Composable get() = MaterialTheme.colorScheme.outline
val gallonBrandPrimary: Color @Composable get() = MaterialTheme.colorScheme.primary
/**
 * Like gallonInfoBlue, this and the fixed colors below ignore the active color scheme.
 */
val gallonStarbucksGreen: Color get() = Color(0xFF006241)
val gallonGreenAccent: Color @Composable get() = MaterialTheme.colorScheme.primary
val gallonHouseGreen: Color get() = Color(0xFF1E3932)
val gallonGreenLight: Color get() = Color(0xFFD4E9E2)
val gallonGold: Color get() = Color(0xFFCBA258)
val gallonGoldLightest: Color get() = Color(0xFFFAF6EE)
val gallonNeutralWarm: Color @Composable get() = MaterialTheme.colorScheme.surfaceContainer
val gallonCeramic: Color @Composable get() = MaterialTheme.colorScheme.surfaceContainerHigh
val gallonRequiredRed: Color @Composable get() = MaterialTheme.colorScheme.error
/** The spacing scale shared by cards, sections and message states. */
object GallonSpacing {
    /**
     * sm separates message-state items, md separates card children and warning-card parts, lg sets
     * both padding constants, and xxl pads message states.
     */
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
    // The container uses surfaceContainerLowest under onSurface content, with a 1dp soft hairline
    // border, and Card lays out content in a ColumnScope.
    Card(
        modifier = modifier,
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = gallonSurface1, contentColor = gallonInk),
        border = BorderStroke(1.dp, gallonHairlineSoft),
        content = content,
    )
}
