/*
 * Renders the add-fuel form from an AddFuelFormState and sends every edit back to
 * AddFuelViewModel, mostly through a handler built per field. Five focus requesters chain the
 * keyboard's Next action from mileage through pump amount, actual pay and unit price to volume.
 * Field errors appear only while state.showErrors is set. Two local flags open the date-time
 * dialog and the last-forget help. DateTimePickerDialog turns the stored local moment into the
 * date picker's UTC days and back, and returns one epoch-millis value.
 */
package cn.belvatia.gallon.ui.addfuel

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import cn.belvatia.gallon.ui.addfuel.components.CellHDivider
import cn.belvatia.gallon.ui.addfuel.components.DateCell
import cn.belvatia.gallon.ui.addfuel.components.FormSection
import cn.belvatia.gallon.ui.addfuel.components.GridCard
import cn.belvatia.gallon.ui.addfuel.components.NumberCell
import cn.belvatia.gallon.ui.addfuel.components.ReadonlyValueCell
import cn.belvatia.gallon.ui.addfuel.components.RemainingFuelSelector
import cn.belvatia.gallon.ui.addfuel.components.ToggleCell
import cn.belvatia.gallon.ui.components.gallonBody
import coil3.compose.AsyncImage
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * The add-fuel fields in [FuelField] order, each moving focus to the next: date and time, mileage,
 * pump amount, actual pay (and the discount it gives), unit price, volume; then the remaining fuel
 * with fill and last-forget (oil) or the state of charge with last-forget (electric), remarks and
 * one photo.
 */
@Composable
internal fun AddFuelForm(viewModel: AddFuelViewModel, state: AddFuelFormState, focus: List<FocusRequester>, modifier: Modifier) {
    // The fixed text slots for the placeholder, the dialog titles and the buttons are read from
    // this one object.
    val singletons = ComposableSingletonsAddFuelScreen
    val labels = state.labels
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var pickingDate by remember { mutableStateOf(false) }
    var explainingLastForget by remember { mutableStateOf(false) }
    // The picker returns a content uri, or null when the user backs out, and null does nothing.
    // The upload goes to pickPhoto in the form's scope, so it is cancelled if the form leaves
    // composition.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { pickPhoto(viewModel, uri, context) }
    }
    // List destructuring reads indices 0 to 4, so focus must hold at least five requesters in this
    // order; a shorter list throws while composing.
    val (mileageFocus, pumpFocus, payFocus, unitFocus, volumeFocus) = focus
    // Yields the field's error only while showErrors is true. If errors are hidden or the field
    // has no entry, it yields null, which the error and supporting slots both treat as no message.
    val shown = { field: FuelField -> state.errors[field].takeIf { state.showErrors } }

    // padding comes after verticalScroll, so the 16 dp inset scrolls with the content instead of
    // staying fixed at the edges.
    Column(
        modifier = modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        FormSection(title = "基本信息") {
            GridCard {
                // The time is formatted in the device's default zone, the same zone
                // DateTimePickerDialog uses to build dateMillis, so a picked time reads back
                // unchanged.
                DateCell(
                    label = labels.dateLabel,
                    value = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(state.dateMillis)),
                    onClick = { pickingDate = true },
                )
            }
            // The supporting line prefers the error. Without one, it shows the previous mileage
            // only when that value is above zero: 12345 gives "上次 12345 km", and 0 gives nothing.
            NumberCell(
                label = labels.mileageLabel, required = true, unit = "km", value = state.mileage,
                onValueChange = MileageChangeHandler(viewModel), keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next, onImeAction = { pumpFocus.requestFocus() },
                focusRequester = mileageFocus, errorMessage = shown(FuelField.MILEAGE),
                supportingText = shown(FuelField.MILEAGE) ?: viewModel.previousMileage.takeIf { it > 0 }?.let { "上次 $it km" },
            )
        }
        FormSection(title = "金额") {
            NumberCell(
                label = if (labels.isElectric) "充电金额" else "泵显金额", required = true, unit = "元", value = state.pumpPrice,
                onValueChange = PumpPriceChangeHandler(viewModel), keyboardType = KeyboardType.Decimal,
                imeAction = ImeAction.Next, onImeAction = { payFocus.requestFocus() },
                focusRequester = pumpFocus, errorMessage = shown(FuelField.PUMP_PRICE),
            )
            NumberCell(
                label = "实付金额", required = false, unit = "元", value = state.actualPay,
                onValueChange = ActualPayChangeHandler(viewModel), keyboardType = KeyboardType.Decimal,
                imeAction = ImeAction.Next, onImeAction = { unitFocus.requestFocus() },
                focusRequester = payFocus, errorMessage = shown(FuelField.ACTUAL_PAY),
            )
            // The discount row appears only while state.discount is non-null. It is read-only, so
            // it changes only through the amounts.
            state.discount?.let { ReadonlyValueCell(label = "优惠", value = it.format(), unit = "元", highlight = true) }
            // Unit price and volume are marked required only for oil cars; their labels and units
            // come from state.labels.
            NumberCell(
                label = labels.unitPriceLabel, required = !labels.isElectric, unit = labels.unitPriceUnit, value = state.unitPrice,
                onValueChange = UnitPriceChangeHandler(viewModel), keyboardType = KeyboardType.Decimal,
                imeAction = ImeAction.Next, onImeAction = { volumeFocus.requestFocus() },
                focusRequester = unitFocus, errorMessage = shown(FuelField.UNIT_PRICE),
            )
            // Done frees focus instead of passing it on, which ends the chain.
            NumberCell(
                label = labels.volumeLabel, required = !labels.isElectric, unit = labels.volumeUnit, value = state.volume,
                onValueChange = VolumeChangeHandler(viewModel), keyboardType = KeyboardType.Decimal,
                imeAction = ImeAction.Done, onImeAction = { volumeFocus.freeFocus() },
                focusRequester = volumeFocus, errorMessage = shown(FuelField.VOLUME),
            )
        }
        FormSection(title = "状态") {
            // Electric cars get a state-of-charge slider; oil cars get the remaining-fuel selector
            // and the fill toggle.
            if (labels.isElectric) {
                Text("剩余电量 ${state.residualPercent}%", color = gallonBody, style = MaterialTheme.typography.bodyMedium)
                // The slider moves in floats over 0..100, and each change is rounded before it
                // reaches the view model, so 37.6 becomes 38. A new SocChangeHandler is built for
                // every change.
                Slider(
                    value = state.residualPercent.toFloat(),
                    onValueChange = { SocChangeHandler(viewModel)(it.roundToInt()) },
                    valueRange = 0f..100f,
                )
                LastForgetRow(state.lastForget, LastForgetChangeHandler(viewModel)) { explainingLastForget = true }
            } else {
                // A preset choice goes through onSelect, each custom-percent change through
                // ResidualChangeHandler, and the end of a custom drag through
                // SurplusDragEndedHandler.
                RemainingFuelSelector(
                    selected = state.surplus,
                    customPercent = state.residualPercent,
                    onSelect = SurplusChangeHandler(viewModel),
                    onCustomPercentChange = ResidualChangeHandler(viewModel),
                    onCustomDragEnded = SurplusDragEndedHandler(viewModel),
                )
                CellHDivider()
                ToggleCell(label = "加满", checked = state.isFill, onCheckedChange = FillChangeHandler(viewModel))
                // This branch routes the same state.lastForget toggle through
                // FillSectionLastForgetChangeHandler instead of the electric branch's
                // LastForgetChangeHandler.
                LastForgetRow(state.lastForget, FillSectionLastForgetChangeHandler(viewModel)) { explainingLastForget = true }
            }
        }
        FormSection(title = "备注") {
            // The counter shows the remarks length against 50, for example 12/50.
            TextField(
                value = state.remarks,
                onValueChange = RemarksChangeHandler(viewModel),
                modifier = Modifier.fillMaxWidth(),
                placeholder = singletons.remarksPlaceholder,
                supportingText = { Text("${state.remarks.length}/50") },
            )
            // When both are set, the local preview wins over the saved remark image URL, so a
            // newly picked photo shows at once.
            val photo = state.remarkImagePreview ?: state.remarkImageUrl
            if (photo != null) {
                Box(Modifier.size(120.dp)) {
                    AsyncImage(model = photo, contentDescription = "备注照片", modifier = Modifier.size(120.dp))
                    // During upload, a spinner is drawn over the image's centre, and the remove
                    // button stays shown.
                    if (state.isUploadingPhoto) CircularProgressIndicator(Modifier.align(Alignment.Center))
                    IconButton(onClick = PhotoRemovedHandler(viewModel), modifier = Modifier.align(Alignment.TopEnd)) {
                        Icon(Icons.Default.Close, contentDescription = "移除照片")
                    }
                }
            } else {
                OutlinedButton(onClick = {
                    photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                }) { Text("添加照片") }
            }
            // An upload error is shown whether or not a photo is displayed above it.
            state.photoUploadError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        }
    }

    // The dialog is composed only while pickingDate is true, so its remembered calendars and
    // picker states are rebuilt from state.dateMillis each time it opens. Confirming stores the
    // moment and closes the dialog.
    if (pickingDate) {
        DateTimePickerDialog(
            initialMillis = state.dateMillis,
            onConfirm = { viewModel.onDateChange(it); pickingDate = false },
            onDismiss = { pickingDate = false },
        )
    }
    if (explainingLastForget) {
        AlertDialog(
            onDismissRequest = { explainingLastForget = false },
            title = singletons.lastForgetHelpTitle,
            text = singletons.lastForgetHelpText,
            confirmButton = { TextButton(onClick = { explainingLastForget = false }, content = singletons.gotItText) },
        )
    }
}

/** The last-forget toggle with the button that explains it. */
@Composable
private fun LastForgetRow(checked: Boolean, onCheckedChange: (Boolean) -> Unit, onExplain: () -> Unit) {
    // The toggle takes the remaining width through weight, which keeps the help icon at the end of
    // the row.
    Row(verticalAlignment = Alignment.CenterVertically) {
        ToggleCell(label = "上次漏记", checked = checked, onCheckedChange = onCheckedChange, modifier = Modifier.weight(1f))
        IconButton(onClick = onExplain, content = ComposableSingletonsAddFuelScreen.lastForgetHelpIcon)
    }
}

/**
 * A date (with month steps), then a time: [onConfirm] gets the chosen moment as epoch millis in the
 * device's zone. 上一步 goes back from the time to the date.
 */
@Composable
fun DateTimePickerDialog(initialMillis: Long, onConfirm: (Long) -> Unit, onDismiss: () -> Unit) {
    val singletons = ComposableSingletonsAddFuelScreen
    // A calendar in the device's zone holds the initial moment; its date and time fields feed both
    // steps.
    val initial = remember { Calendar.getInstance().apply { timeInMillis = initialMillis } }
    // The date picker counts in UTC days, so the local date goes in and comes out as UTC midnight.
    val utc = remember { Calendar.getInstance(TimeZone.getTimeZone("UTC")) }
    // clear() zeroes the time fields before the local year, month and day are set, which gives UTC
    // midnight of that date. In UTC-5, local 23:30 on day N is 04:30 on day N+1 in UTC, so passing
    // the raw millis would preselect the wrong day.
    val dateState = rememberDatePickerState(initialSelectedDateMillis = utc.apply {
        clear()
        set(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH))
    }.timeInMillis)
    // The time step starts at the initial local hour and minute, in 24-hour form.
    val timeState = rememberTimePickerState(initial.get(Calendar.HOUR_OF_DAY), initial.get(Calendar.MINUTE), is24Hour = true)
    var pickingTime by remember { mutableStateOf(false) }
    // Uses the utc calendar as scratch: it loads the displayed month, adds the step with calendar
    // rollover and writes the result back. Stepping back from a January therefore gives the
    // December of the year before.
    val stepMonth = { months: Int ->
        utc.timeInMillis = dateState.displayedMonthMillis
        utc.add(Calendar.MONTH, months)
        dateState.displayedMonthMillis = utc.timeInMillis
    }
    if (!pickingTime) {
        // The date step comes first. Its next button is enabled only once a date is selected, and
        // cancelling closes the whole dialog.
        DatePickerDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(onClick = { pickingTime = true }, enabled = dateState.selectedDateMillis != null, content = singletons.nextStepText)
            },
            dismissButton = { TextButton(onClick = onDismiss, content = singletons.cancelText) },
        ) {
            DatePicker(state = dateState, title = {
                Row(Modifier.padding(start = 24.dp, top = 16.dp, end = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    singletons.datePickerTitle()
                    Spacer(Modifier.weight(1f))
                    TextButton(onClick = { stepMonth(-1) }, content = singletons.previousMonthText)
                    TextButton(onClick = { stepMonth(1) }, content = singletons.nextMonthText)
                }
            })
        }
    } else {
        // In the time step, 上一步 returns to the date step with the chosen date kept, because
        // dateState lives outside this branch. Dismissing from outside closes everything, and
        // confirming does nothing if no date is selected.
        AlertDialog(
            onDismissRequest = onDismiss,
            title = singletons.timePickerTitle,
            text = { TimePicker(state = timeState) },
            confirmButton = {
                TextButton(onClick = {
                    utc.timeInMillis = dateState.selectedDateMillis ?: return@TextButton
                    val local = Calendar.getInstance().apply {
                        // The year, month and day of the selected UTC midnight are rebuilt as a
                        // local date with the chosen hour and minute, and clear() leaves seconds
                        // and millis at zero. Day N at 07:15 in UTC+8 becomes local 07:15 on day
                        // N, which is 23:15 UTC on day N-1.
                        clear()
                        set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH), timeState.hour, timeState.minute)
                    }
                    onConfirm(local.timeInMillis)
                }, content = singletons.confirmText)
            },
            dismissButton = { TextButton(onClick = { pickingTime = false }, content = singletons.previousStepText) },
        )
    }
}
