/*
 * Compose building blocks for a fuel-entry form: editable number fields, read-only result fields,
 * a tap-to-pick date field, a checkbox row, and thin separators and wrappers to lay them out in a
 * grid. The cells hold no state of their own. Each one shows the value it is given and reports
 * edits or taps through callbacks, so the caller owns the form state and validation. The editable
 * fields share one label builder, with a red asterisk when the field is required, and one colour
 * set. NumberCell also takes a FocusRequester and an IME callback so the caller can move focus
 * from field to field.
 */
package cn.belvatia.gallon.ui.addfuel.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import cn.belvatia.gallon.ui.components.gallonHairline
import cn.belvatia.gallon.ui.components.gallonImproveGreen
import cn.belvatia.gallon.ui.components.gallonInk
import cn.belvatia.gallon.ui.components.gallonMute
import cn.belvatia.gallon.ui.components.gallonRequiredRed

/**
 * Stacks the caller's content in a column with 8 dp between children.
 */
@Composable
fun FormSection(
    title: String,
    content: @Composable () -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        content()
    }
}

/**
 * Adds full-width, 2 dp vertical padding around the content; it draws no background or border
 * itself.
 */
@Composable
fun GridCard(content: @Composable () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp)
    ) {
        content()
    }
}

/**
 * A 1 dp hairline with a fixed 82 dp height, so it does not stretch or shrink to match the cells
 * beside it.
 */
@Composable
fun CellVSeparator() {
    Box(
        modifier = Modifier
            .width(1.dp)
            .height(82.dp)
            .background(gallonHairline)
    )
}

/**
 * A full-width label row. It matches FieldLabelText except for weights: here the title and
 * asterisk use the style's default weight rather than Medium and SemiBold.
 */
@Composable
fun CellLabel(title: String, required: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium
        )
        if (required) {
            Text(
                text = " *",
                color = gallonRequiredRed,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

/**
 * A single-line editable text field with its label above it. supportingText defaults to
 * errorMessage, so an error is shown under the field unless the caller passes other text. isError
 * depends only on errorMessage, so passing supportingText = null with an error still draws the
 * error indicator, just without text.
 */
@Composable
fun NumberCell(
    label: String,
    required: Boolean,
    unit: String,
    value: String,
    onValueChange: (String) -> Unit,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    onImeAction: () -> Unit,
    focusRequester: FocusRequester,
    errorMessage: String?,
    modifier: Modifier = Modifier,
    placeholder: String = "0",
    prefix: String = "",
    supportingText: String? = errorMessage
) {
    // Empty strings become null so that TextField gets no prefix or suffix slot at all rather than
    // an empty Text; for example, unit = "" gives no suffix.
    val prefixText = prefix.takeIf { it.isNotEmpty() }
    val suffixText = unit.takeIf { it.isNotEmpty() }
    // The prefix below uses this same bodyLarge Medium look so it reads as part of the number,
    // while the unit suffix uses the smaller bodyMedium.
    val textStyle = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium)
    Column(
        modifier = modifier.padding(horizontal = 4.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        FieldLabelText(title = label, required = required)
        // The focusRequester lets the caller's onImeAction move focus into this field. Each
        // remember is keyed on onImeAction, so the wrapping lambda is rebuilt only when a
        // different callback is passed.
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .focusRequester(focusRequester),
            textStyle = textStyle,
            placeholder = { Text(placeholder) },
            prefix = prefixText?.let {
                {
                    Text(
                        text = it,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            },
            suffix = suffixText?.let {
                {
                    Text(
                        text = it,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            },
            supportingText = supportingText?.let { { Text(it) } },
            isError = errorMessage != null,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
            // Both "done" and "next" IME actions trigger the same callback.
            keyboardActions = KeyboardActions(
                onDone = remember<KeyboardActionScope.() -> Unit>(onImeAction) { { onImeAction() } },
                onNext = remember<KeyboardActionScope.() -> Unit>(onImeAction) { { onImeAction() } }
            ),
            singleLine = true,
            shape = MaterialTheme.shapes.small,
            colors = formTextFieldColors()
        )
    }
}

/**
 * Shows a computed value in a disabled, read-only outlined field. Because the field is disabled,
 * only the disabled* colours below take effect. The label sits inside the outline rather than
 * above it as in the editable cells.
 */
@Composable
fun ReadonlyValueCell(
    label: String,
    value: String,
    unit: String,
    highlight: Boolean,
    modifier: Modifier = Modifier
) {
    val suffixText = unit.takeIf { it.isNotEmpty() }
    // highlight = true draws the value in gallonImproveGreen; otherwise it uses the same muted
    // colour as the label and suffix.
    val contentColor = if (highlight) gallonImproveGreen else gallonMute
    OutlinedTextField(
        value = value,
        onValueChange = {},
        modifier = modifier
            .padding(horizontal = 4.dp, vertical = 4.dp)
            .fillMaxWidth()
            .heightIn(min = 56.dp),
        enabled = false,
        readOnly = true,
        textStyle = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
        label = { Text(label) },
        suffix = suffixText?.let {
            {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        },
        singleLine = true,
        shape = MaterialTheme.shapes.small,
        colors = OutlinedTextFieldDefaults.colors(
            disabledTextColor = contentColor,
            disabledContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            disabledBorderColor = MaterialTheme.colorScheme.outlineVariant,
            disabledLabelColor = gallonMute,
            disabledSuffixColor = gallonMute
        )
    )
}

/**
 * The label is always marked required. The field only displays value; changes come from whatever
 * onClick opens.
 */
@Composable
fun DateCell(
    label: String,
    value: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .padding(horizontal = 4.dp, vertical = 4.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        FieldLabelText(title = label, required = true)
        Box {
            // With readOnly set, the field ignores typed input but is still enabled, so it would
            // take taps and focus itself without the overlay.
            TextField(
                value = value,
                onValueChange = {},
                modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
                readOnly = true,
                textStyle = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
                trailingIcon = {
                    Icon(imageVector = Icons.Rounded.Add, contentDescription = null)
                },
                singleLine = true,
                shape = MaterialTheme.shapes.small,
                colors = formTextFieldColors()
            )
            // Declared after the TextField, so it is drawn on top within the Box and receives the
            // tap instead of the field.
            ClickTarget(onClick = onClick)
        }
    }
}

/**
 * A checkbox row whose container and text colours follow checked. The Surface click passes the
 * inverse of checked, and the Checkbox passes its own new value, so tapping the row or the box
 * both report the same result. For example, checked = false gives onCheckedChange(true) either
 * way.
 */
@Composable
fun ToggleCell(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    selectedContainerColor: Color = MaterialTheme.colorScheme.primaryContainer,
    selectedContentColor: Color = MaterialTheme.colorScheme.onPrimaryContainer
) {
    // The selected colours default to the primary container pair, and callers can override them.
    // Unchecked rows use the neutral surfaceContainerHigh and onSurface.
    val containerColor = if (checked) {
        selectedContainerColor
    } else {
        MaterialTheme.colorScheme.surfaceContainerHigh
    }
    val contentColor = if (checked) {
        selectedContentColor
    } else {
        MaterialTheme.colorScheme.onSurface
    }
    Surface(
        onClick = { onCheckedChange(!checked) },
        modifier = modifier.padding(horizontal = 4.dp, vertical = 4.dp),
        shape = MaterialTheme.shapes.small,
        color = containerColor,
        contentColor = contentColor
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Checkbox(
                checked = checked,
                onCheckedChange = onCheckedChange,
                colors = CheckboxDefaults.colors(
                    checkedColor = MaterialTheme.colorScheme.primary,
                    uncheckedColor = gallonMute,
                    checkmarkColor = MaterialTheme.colorScheme.onPrimary
                )
            )
            // weight(1f) lets the label fill the space after the checkbox. Bolder text adds a
            // second cue for the checked state besides colour.
            Text(
                text = label,
                modifier = Modifier.weight(1f).padding(start = 6.dp),
                color = contentColor,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = if (checked) FontWeight.SemiBold else FontWeight.Medium
            )
        }
    }
}

@Composable
fun CellHDivider() {
    // Uses the same hairline colour as CellVSeparator so row and column rules match.
    HorizontalDivider(color = gallonHairline)
}

// Transparent overlay covering the parent box so the whole read-only field is clickable.
@Composable
private fun BoxScope.ClickTarget(onClick: () -> Unit) {
    // matchParentSize sizes this box to the parent after the other children are measured, so the
    // overlay covers the field without making the Box larger.
    Box(
        modifier = Modifier
            .matchParentSize()
            .clickable(onClick = onClick)
    )
}

/**
 * Wraps to the text's width, unlike CellLabel, which fills the row; it is used by both NumberCell
 * and DateCell.
 */
@Composable
private fun FieldLabelText(title: String, required: Boolean) {
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Medium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        if (required) {
            Text(
                text = " *",
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                color = gallonRequiredRed
            )
        }
    }
}

@Composable
private fun formTextFieldColors(): TextFieldColors {
    val colorScheme = MaterialTheme.colorScheme
    return TextFieldDefaults.colors(
        focusedTextColor = gallonInk,
        unfocusedTextColor = gallonInk,
        disabledTextColor = gallonInk,
        focusedContainerColor = colorScheme.surfaceVariant,
        unfocusedContainerColor = colorScheme.surfaceVariant,
        disabledContainerColor = colorScheme.surfaceVariant,
        errorContainerColor = colorScheme.surfaceVariant,
        cursorColor = colorScheme.primary,
        focusedIndicatorColor = colorScheme.primary,
        unfocusedIndicatorColor = colorScheme.outline,
        disabledIndicatorColor = colorScheme.outlineVariant,
        errorIndicatorColor = colorScheme.error,
        focusedPlaceholderColor = colorScheme.onSurfaceVariant.copy(alpha = 0.62f),
        unfocusedPlaceholderColor = colorScheme.onSurfaceVariant.copy(alpha = 0.62f),
        focusedSupportingTextColor = colorScheme.onSurfaceVariant,
        unfocusedSupportingTextColor = colorScheme.onSurfaceVariant,
        focusedSuffixColor = colorScheme.onSurfaceVariant,
        unfocusedSuffixColor = colorScheme.onSurfaceVariant,
        disabledSuffixColor = colorScheme.onSurfaceVariant
    )
}
