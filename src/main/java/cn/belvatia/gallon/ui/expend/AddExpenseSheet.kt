/*
 * Shows a modal bottom sheet form that records a new expense for a car or edits an existing one,
 * with a time, a positive amount, one expense type and an optional remark. All form values live in
 * remembered local state, seeded from editRecord. The view model is only told to save, and its
 * uiState flows back to swap the confirm button for a spinner while Saving and to print the
 * message of an Error. Each edit to the amount passes through sanitizeMoney, and the amount must
 * parse to a number above zero before confirming is possible.
 */
package cn.belvatia.gallon.ui.expend

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.belvatia.gallon.data.model.ExpenseRecord
import cn.belvatia.gallon.data.model.ExpenseType
import cn.belvatia.gallon.ui.addfuel.components.DateCell
import cn.belvatia.gallon.ui.addfuel.components.FormSection
import cn.belvatia.gallon.ui.addfuel.components.GridCard
import cn.belvatia.gallon.ui.addfuel.components.NumberCell
import cn.belvatia.gallon.ui.components.gallonInk
import cn.belvatia.gallon.ui.components.gallonMute
import cn.belvatia.gallon.ui.components.gallonRequiredRed
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

private val FormPadding = 16.dp

/**
 * **花费上报**弹窗：
 * 花费时间、花费金额、类型（单选）、**备注**（可选）。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddExpenseSheet(
    carId: Int,
    onSaved: () -> Unit,
    onDismiss: () -> Unit,
    editRecord: ExpenseRecord? = null,
    viewModel: AddExpenseViewModel = viewModel()
) {
    // Collected as state so the sheet recomposes whenever the view model moves between states.
    // Saving hides the confirm button, so a second save can't be started from here while one is
    // running.
    val uiState by viewModel.uiState.collectAsState()
    // Skipping the partially expanded state makes the sheet open and collapse only between fully
    // expanded and hidden, so the whole form is visible at once.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val focusManager = LocalFocusManager.current
    // Handed to the amount cell; no code in this file requests focus with it.
    val amountFocusRequester = remember { FocusRequester() }
    // Attached to the remark field's modifier so the field can be scrolled above the keyboard when
    // it gains focus.
    val remarkBringRequester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()

    // These remember calls have no keys, so editRecord is read only on first composition. Passing
    // a different record to the same live sheet does not reset the form. With no record, the type
    // defaults to MINOR_MAINTENANCE.
    var selectedType by remember { mutableStateOf(editRecord?.costType ?: ExpenseType.MINOR_MAINTENANCE) }
    var amountText by remember { mutableStateOf(editRecord?.money?.let { "%.2f".format(Locale.US, it) } ?: "") }
    // A new record defaults to the current moment; an edited one keeps its stored cost time in
    // epoch milliseconds.
    var timeMillis by remember { mutableLongStateOf(editRecord?.costTime?.time ?: System.currentTimeMillis()) }
    var remarksText by remember { mutableStateOf(editRecord?.remarks ?: "") }
    // Stays false until the user edits the amount or presses confirm, so an empty new form does
    // not show an error on first open.
    var submitAttempted by remember { mutableStateOf(false) }
    var showDateTimePicker by remember { mutableStateOf(false) }

    // Traced cases: "" and "." give null and are invalid, "0.00" gives 0.0 and fails the > 0
    // check, while "12." gives 12.0 and ".5" gives 0.5, both valid.
    val amountNum = amountText.toDoubleOrNull()
    val amountValid = amountNum != null && amountNum > 0

    // The error shows only once an attempt has been made and the amount is still unusable.
    val submitError = submitAttempted && !amountValid
    val saving = uiState is AddExpenseUiState.Saving

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.background,
        contentColor = MaterialTheme.colorScheme.onBackground
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(if (editRecord == null) "记一笔花费" else "编辑花费") },
                    navigationIcon = {
                        IconButton(onClick = onDismiss) {
                            Icon(Icons.Default.Close, contentDescription = "关闭")
                        }
                    },
                    actions = {
                        if (saving) {
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .padding(end = 16.dp)
                                    .size(22.dp),
                                strokeWidth = 2.dp
                            )
                        } else {
                            // Enabled only while amountValid holds, and onClick checks it again
                            // before saving. Pressing it always marks an attempt.
                            TextButton(
                                onClick = {
                                    submitAttempted = true
                                    if (amountValid) {
                                        // Clearing focus first closes the keyboard before the save
                                        // starts and the spinner replaces this button.
                                        focusManager.clearFocus()
                                        // For a new record, editRecord is null, so both id and
                                        // latestMileage are passed as null. When editing, both
                                        // carry over from the original record. The time is rebuilt
                                        // as a Date from the millisecond state, and onSaved is
                                        // handed to the view model rather than called here.
                                        viewModel.save(
                                            carId = carId,
                                            id = editRecord?.id,
                                            costTime = Date(timeMillis),
                                            money = amountNum,
                                            costType = selectedType,
                                            latestMileage = editRecord?.latestMileage,
                                            remarks = remarksText,
                                            onSaved = onSaved
                                        )
                                    }
                                },
                                enabled = amountValid
                            ) { Text("确定") }
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.background,
                        scrolledContainerColor = MaterialTheme.colorScheme.background,
                        navigationIconContentColor = MaterialTheme.colorScheme.onBackground,
                        titleContentColor = MaterialTheme.colorScheme.onBackground,
                        actionIconContentColor = MaterialTheme.colorScheme.primary
                    )
                )
            },
            containerColor = MaterialTheme.colorScheme.background
        ) { innerPadding ->
            val scrollState = rememberScrollState()
            // imePadding sits inside verticalScroll, so the keyboard height becomes extra
            // scrollable space at the bottom rather than shrinking the viewport. This is what lets
            // the remark field be scrolled above the keyboard.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .padding(innerPadding)
                    .verticalScroll(scrollState)
                    .imePadding()
                    .padding(horizontal = 12.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                FormSection(title = "基本信息") {
                    GridCard {
                        // A click only raises the flag; the picker itself is composed after the
                        // sheet, further down in this function.
                        DateCell(
                            label = "花费时间",
                            value = formatDateTime(timeMillis),
                            onClick = { showDateTimePicker = true },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }

                FormSection(title = "账单明细") {
                    GridCard {
                        // Every keystroke is sanitized before it is stored and also counts as an
                        // attempt, so the error shows as soon as the user edits to an invalid
                        // value. For example, deleting every digit shows "请输入有效金额" at once.
                        NumberCell(
                            label = "花费金额",
                            required = true,
                            unit = "元",
                            value = amountText,
                            onValueChange = {
                                amountText = sanitizeMoney(it)
                                submitAttempted = true
                            },
                            keyboardType = KeyboardType.Decimal,
                            imeAction = ImeAction.Done,
                            onImeAction = { focusManager.clearFocus() },
                            focusRequester = amountFocusRequester,
                            errorMessage = if (submitError) "请输入有效金额" else null,
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = "0.00",
                            prefix = "¥"
                        )
                    }
                }

                FormSection(title = "类型与备注") {
                    GridCard {
                        // The chip grid only reports the tapped type; the selection state stays in
                        // this sheet.
                        ExpenseTypeGrid(
                            selectedType = selectedType,
                            onSelectedTypeChange = { selectedType = it }
                        )
                    }
                    GridCard {
                        // On gaining focus, a coroutine in the sheet's scope calls
                        // bringRemarkIntoView with the requester. It is launched because bringing
                        // into view suspends, while focus callbacks do not.
                        ExpenseRemarkField(
                            value = remarksText,
                            onValueChange = { remarksText = it },
                            onDone = { focusManager.clearFocus() },
                            modifier = Modifier
                                .bringIntoViewRequester(remarkBringRequester)
                                .onFocusEvent { fs ->
                                    if (fs.isFocused) {
                                        scope.launch { bringRemarkIntoView(remarkBringRequester) }
                                    }
                                }
                        )
                    }
                }

                (uiState as? AddExpenseUiState.Error)?.message?.let { msg ->
                    Text(
                        text = msg,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(horizontal = 4.dp)
                    )
                }
            }
        }
    }

    // The picker is composed outside the sheet's content. Confirming stores the chosen millis and
    // hides it, while dismissing keeps the previous time.
    if (showDateTimePicker) {
        ExpenseDateTimePicker(
            initialMillis = timeMillis,
            onConfirm = { timeMillis = it; showDateTimePicker = false },
            onDismiss = { showDateTimePicker = false }
        )
    }
}

/**
 * Lays out every ExpenseType as a single-choice chip, three per row with equal widths, under a
 * title marked required.
 */
@Composable
private fun ExpenseTypeGrid(
    selectedType: ExpenseType,
    onSelectedTypeChange: (ExpenseType) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row {
            Text(
                text = "类型",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Normal
            )
            Text(
                text = " *",
                color = gallonRequiredRed,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
        }
        // Entries are split in declaration order; seven entries, for example, would give rows of
        // 3, 3 and 1.
        ExpenseType.entries.chunked(3).forEach { rowTypes ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                rowTypes.forEach { item ->
                    val selected = item == selectedType
                    // Each chip takes an equal weight of the row, and its label is kept to one
                    // centred line.
                    FilterChip(
                        selected = selected,
                        onClick = { onSelectedTypeChange(item) },
                        label = {
                            Text(
                                text = item.title,
                                modifier = Modifier.fillMaxWidth(),
                                textAlign = TextAlign.Center,
                                maxLines = 1
                            )
                        },
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 42.dp),
                        colors = FilterChipDefaults.filterChipColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant,
                            labelColor = MaterialTheme.colorScheme.onSurface,
                            selectedContainerColor = MaterialTheme.colorScheme.primaryContainer,
                            selectedLabelColor = MaterialTheme.colorScheme.onPrimaryContainer
                        ),
                        border = FilterChipDefaults.filterChipBorder(
                            enabled = true,
                            selected = selected,
                            borderColor = MaterialTheme.colorScheme.outlineVariant,
                            selectedBorderColor = MaterialTheme.colorScheme.primaryContainer
                        )
                    )
                }
                // A short last row is padded with weighted spacers so its chips keep a third of
                // the width. A row of 1 gets 2 spacers, and a full row gets none.
                repeat(3 - rowTypes.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Shows a remark text field with a "备注" title and a live length counter, capped at 200 characters.
 */
@Composable
private fun ExpenseRemarkField(
    value: String,
    onValueChange: (String) -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier, which carries the bring-into-view requester and focus listener, is
    // applied to this outer column, so the whole block including the title is brought into view.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = "备注",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Normal
            )
            Spacer(Modifier.weight(1f))
            // The counter counts UTF-16 characters of the current value against the same 200 limit
            // that onValueChange enforces.
            Text(
                text = "${value.length}/200",
                color = gallonMute,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Medium
            )
        }
        TextField(
            value = value,
            onValueChange = { onValueChange(it.take(200)) },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 88.dp),
            placeholder = { Text("选填") },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onDone() }),
            maxLines = 4,
            minLines = 3,
            shape = MaterialTheme.shapes.small,
            colors = expenseFilledTextFieldColors()
        )
    }
}

/**
 * Keeps the container colour at surfaceVariant in focused, unfocused and error states, so only the
 * indicator line and text colours change with state.
 */
@Composable
private fun expenseFilledTextFieldColors(): TextFieldColors =
    TextFieldDefaults.colors(
        focusedTextColor = gallonInk,
        unfocusedTextColor = gallonInk,
        focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
        unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
        errorContainerColor = MaterialTheme.colorScheme.surfaceVariant,
        cursorColor = MaterialTheme.colorScheme.primary,
        focusedIndicatorColor = MaterialTheme.colorScheme.primary,
        unfocusedIndicatorColor = MaterialTheme.colorScheme.outline,
        errorIndicatorColor = MaterialTheme.colorScheme.error,
        focusedPlaceholderColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.62f),
        unfocusedPlaceholderColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.62f),
        focusedSupportingTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
        unfocusedSupportingTextColor = MaterialTheme.colorScheme.onSurfaceVariant
    )

/** 字段标签，必填时追加红色星号 */
@Composable
private fun ExpenseFieldLabelText(title: String, required: Boolean) {
    Row(
        modifier = Modifier,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Medium
        )
        if (required) {
            Text(
                text = " *",
                color = gallonRequiredRed,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/** 金额：只允许数字和一个小数点，至多 2 位小数 */
private fun sanitizeMoney(input: String): String {
    val cleaned = input.filter { it.isDigit() || it == '.' }
    val dotIndex = cleaned.indexOf('.')
    // Without a dot, digits pass through unchanged with no limit on length or leading zeros; "007"
    // stays "007".
    if (dotIndex < 0) return cleaned
    val intPart = cleaned.substring(0, dotIndex)
    // Dots after the first are removed rather than starting a new number, so their digits join the
    // decimal part before it is cut to two.
    val decRaw = cleaned.substring(dotIndex + 1).replace(".", "")
    return intPart + "." + decRaw.take(2)
}

/**
 * Formats month/day, the short weekday and 24-hour time using Locale.CHINA names in the device's
 * default time zone. A new formatter per call means no SimpleDateFormat instance is shared across
 * threads.
 */
private fun formatDateTime(millis: Long): String =
    SimpleDateFormat("MM/dd E HH:mm", Locale.CHINA).format(Date(millis))
