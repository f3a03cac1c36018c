/*
 * Builds the add-or-edit car screen as a three-step flow in one composable: a form, a car-model
 * picker and a location picker, chosen by a local step value. Every edit in the form goes to an
 * AddCarViewModel handler, and the form redraws from that view model's state flow. Because the
 * view model holds the draft, the draft survives while a picker takes the form's place on screen.
 * One-off events from the view model are collected while the form is shown and passed to
 * handleAddCarEvent along with the close callback and a snackbar host. The purchase date is shown
 * in the default time zone and converted to and from the UTC days that the Material 3 date picker
 * uses.
 */
package cn.belvatia.gallon.ui.addcar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.belvatia.gallon.EditCar
import cn.belvatia.gallon.data.model.CarType
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.model.VehicleType
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.components.gallonInk
import cn.belvatia.gallon.ui.components.gallonMute
import cn.belvatia.gallon.ui.components.gallonRequiredRed
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Composable
fun AddCarScreen(onCancel: () -> Unit = {}, editCarKey: EditCar? = null) {
    // A null editCarKey gives a null id, which the key below treats as the add case.
    val editCarId = editCarKey?.carId
    // Keyed on the car id alone, so the key string is rebuilt only when the id changes. For
    // example, editing car 7 uses the key edit_car_7, so screens for different cars get separate
    // view models from the same owner, while every add visit shares the one add_car_new key.
    val viewModelKey = remember(editCarId) {
        if (editCarKey == null) "add_car_new" else "edit_car_${editCarKey.carId}"
    }
    // The initializer runs only when no ViewModel exists yet for this key. A later editCarKey with
    // the same carId does not rebuild it.
    val viewModel: AddCarViewModel = viewModel(
        key = viewModelKey,
        initializer = { AddCarViewModel(editCarKey) },
    )
    // Read here only for isEditing; the form collects the same flow itself.
    val state by viewModel.state.collectAsState()
    // Held in plain remember, so the flow starts at Form whenever this composable enters
    // composition.
    val step = remember { mutableStateOf(AddCarStep.Form) }

    // Only one step is composed at a time. While a picker is shown, the form leaves composition,
    // so its event collector stops. Its date-dialog flag and snackbar host are also created anew
    // when the form returns. The draft itself is kept because it lives in the view model.
    when (step.value) {
        AddCarStep.Form -> AddCarForm(
            viewModel = viewModel,
            isEditing = state.isEditing,
            onClose = onCancel,
            onPickCar = { step.value = AddCarStep.CarPicker },
            onPickLocation = { step.value = AddCarStep.Location },
        )
        // The picker offers only passenger and commercial types. Confirming hands the chosen
        // model, year and logo to the view model and then returns to the form; back returns
        // without touching the draft.
        AddCarStep.CarPicker -> CarPickerSection(
            allowedVehicleTypes = listOf(VehicleType.PASSENGER, VehicleType.COMMERCIAL),
            onConfirm = { model, year, logo ->
                viewModel.onModelPicked(model, year, logo)
                step.value = AddCarStep.Form
            },
            onBack = { step.value = AddCarStep.Form },
        )
        // The chosen city goes to onLocationPicked and the flow returns to the form; back leaves
        // the current city as it was.
        AddCarStep.Location -> LocationPickerSection(
            onConfirm = { city ->
                viewModel.onLocationPicked(city)
                step.value = AddCarStep.Form
            },
            onBack = { step.value = AddCarStep.Form },
        )
    }
}

/**
 * Renders the editable form. It takes no field values as parameters: every value is read from the
 * view model's state, and every change goes to a view model handler, so isEditing is the only
 * value the caller passes in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AddCarForm(
    viewModel: AddCarViewModel,
    isEditing: Boolean,
    onClose: () -> Unit,
    onPickCar: () -> Unit,
    onPickLocation: () -> Unit,
) {
    val state by viewModel.state.collectAsState()
    // Remembered so queued snackbars outlive recomposition. It is handed to both the Scaffold and
    // the event handler, so messages from events appear on this screen.
    val snackbarHostState = remember { SnackbarHostState() }
    // A local UI flag only; the chosen date itself is stored through onBuyingTimeChange.
    var isDatePickerOpen by remember { mutableStateOf(false) }

    // Keyed on Unit, so collection starts once when the form enters composition and is cancelled
    // when it leaves, for example while a picker step is shown.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            handleAddCarEvent(event, onClose, snackbarHostState)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (isEditing) "编辑爱车" else "添加爱车") },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        Icon(Icons.AutoMirrored.Outlined.ArrowBack, "返回")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    titleContentColor = MaterialTheme.colorScheme.onBackground,
                    navigationIconContentColor = MaterialTheme.colorScheme.onBackground,
                ),
            )
        },
        bottomBar = {
            Surface(
                color = MaterialTheme.colorScheme.surfaceContainerLowest,
                tonalElevation = 3.dp,
                shadowElevation = 3.dp,
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                ) {
                    // Submission is left to the view model. The button is enabled only when the
                    // state reports a valid draft and no save is running, so a second tap during a
                    // save does nothing.
                    Button(
                        onClick = viewModel::submit,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                        enabled = state.isValid && !state.isSubmitting,
                        shape = MaterialTheme.shapes.medium,
                    ) {
                        // While saving, a small spinner is drawn in onPrimary so it stays visible
                        // on the button's primary fill, followed by an 8 dp gap before the label.
                        if (state.isSubmitting) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                color = MaterialTheme.colorScheme.onPrimary,
                                strokeWidth = 2.dp,
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                        }
                        Text(
                            if (state.isSubmitting) "保存中…" else "保存",
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // One segment is drawn per CarType entry; the selected one is the entry equal to
            // state.carType.
            AddCarFieldRow(label = "车辆类型") {
                SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                    // The index and entries.size feed itemShape, so only the first and last
                    // segments get rounded outer corners.
                    CarType.entries.forEachIndexed { index, type ->
                        SegmentedButton(
                            selected = state.carType == type,
                            onClick = { viewModel.onCarTypeChange(type) },
                            shape = SegmentedButtonDefaults.itemShape(index = index, count = CarType.entries.size),
                            colors = SegmentedButtonDefaults.colors(
                                activeContainerColor = MaterialTheme.colorScheme.primaryContainer,
                                activeContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                                activeBorderColor = MaterialTheme.colorScheme.primaryContainer,
                                inactiveContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                                inactiveContentColor = gallonInk,
                                inactiveBorderColor = MaterialTheme.colorScheme.outlineVariant,
                            ),
                            icon = {},
                        ) {
                            Text(type.title, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            }

            // A null city leaves the field empty so its placeholder shows. Tapping anywhere on the
            // field switches to the location step.
            AddCarFieldRow(label = "所在地", required = true) {
                SelectorTextField(
                    value = state.city?.areaName,
                    placeholder = "请选择",
                    onClick = onPickLocation,
                )
            }

            // Motorcycles are named by free text instead of being picked from the model list, so
            // carType decides which of the two fields appears.
            if (state.carType == CarType.MOTORCYCLE) {
                AddCarFieldRow(label = "摩托车名称", required = true) {
                    TextField(
                        value = state.motorcycleShowName,
                        onValueChange = viewModel::onMotorcycleNameChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 64.dp),
                        textStyle = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
                        placeholder = { Text("输入名称") },
                        supportingText = { Text("用于显示的摩托车名称") },
                        singleLine = true,
                        colors = addCarTextFieldColors(),
                    )
                }
            } else {
                AddCarFieldRow(label = "车型", required = true) {
                    // Falls back in order: the model picked in this session, then the stored model
                    // name of the car being edited, then its stored show name. If all three are
                    // null, the placeholder shows.
                    SelectorTextField(
                        value = state.selectedModel?.resolvedSelectionDisplayName()
                            ?: state.existingCarModelName
                            ?: state.existingCarShowName,
                        placeholder = "请选择",
                        onClick = onPickCar,
                    )
                }
            }

            // Shown only when the state asks for a range-extender recording mode. Each option
            // pairs an EnergyType with its label, and a tap sends that EnergyType to the view
            // model.
            if (state.requiresRangeExtenderEnergyType) {
                AddCarFieldRow(label = "记录方式", required = true) {
                    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                        // The list has two entries, matching the count of 2 given to itemShape
                        // below, so adding an option means changing both.
                        listOf(
                            EnergyType.OIL to "按油记录",
                            EnergyType.ELECTRIC to "按电记录",
                        ).forEachIndexed { index, option ->
                            SegmentedButton(
                                selected = state.rangeExtenderEnergyType == option.first,
                                onClick = { viewModel.onRangeExtenderEnergyTypeChange(option.first) },
                                shape = SegmentedButtonDefaults.itemShape(index = index, count = 2),
                                colors = SegmentedButtonDefaults.colors(
                                    activeContainerColor = MaterialTheme.colorScheme.primaryContainer,
                                    activeContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                                    activeBorderColor = MaterialTheme.colorScheme.primaryContainer,
                                    inactiveContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                                    inactiveContentColor = gallonInk,
                                    inactiveBorderColor = MaterialTheme.colorScheme.outlineVariant,
                                ),
                                icon = {},
                            ) {
                                Text(option.second, style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                    }
                }
            }

            // Each weight(1f) in this row is applied to a field's outer column, so the two fields
            // split the width equally after the 12 dp gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // A controlled field: each keystroke's raw string goes to onBuyingPriceChange, and
                // the field shows whatever state.buyingPrice holds afterwards. The Decimal
                // keyboard offers a decimal point.
                AddCarFieldRow(label = "购买价格", required = true, modifier = Modifier.weight(1f)) {
                    TextField(
                        value = state.buyingPrice,
                        onValueChange = viewModel::onBuyingPriceChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 64.dp),
                        textStyle = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
                        placeholder = { Text("输入价格") },
                        suffix = { Text("万元") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true,
                        colors = addCarTextFieldColors(),
                    )
                }
                // One field serves both tank kinds. tankIsElectric switches the label, placeholder
                // and unit between battery capacity in kWh and tank volume in L, while the value
                // stays carFuelTank in both cases.
                AddCarFieldRow(
                    label = if (state.tankIsElectric) "电池容量" else "油箱容积",
                    required = true,
                    modifier = Modifier.weight(1f),
                ) {
                    TextField(
                        value = state.carFuelTank,
                        onValueChange = viewModel::onCarFuelTankChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 64.dp),
                        textStyle = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
                        placeholder = { Text(if (state.tankIsElectric) "输入电池容量" else "输入容积") },
                        suffix = {
                            Text(
                                if (state.tankIsElectric) "kWh" else "L",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true,
                        colors = addCarTextFieldColors(),
                    )
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // This field is not marked required. It uses the Number keyboard, which, unlike
                // the Decimal keyboard of the fields above, offers no decimal point.
                AddCarFieldRow(label = "初始里程", modifier = Modifier.weight(1f)) {
                    TextField(
                        value = state.initialMileage,
                        onValueChange = viewModel::onInitialMileageChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 64.dp),
                        textStyle = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
                        placeholder = { Text("输入里程") },
                        suffix = { Text("km") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        colors = addCarTextFieldColors(),
                    )
                }
                // Shows the stored purchase time as a local yyyy-MM-dd day; a tap only opens the
                // dialog below.
                AddCarFieldRow(label = "购买日期", required = true, modifier = Modifier.weight(1f)) {
                    DateTextField(
                        value = formatDate(state.buyingTimeMillis),
                        onClick = { isDatePickerOpen = true },
                    )
                }
            }

            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.tertiaryContainer,
                tonalElevation = 1.dp,
            ) {
                Text(
                    text = "带 * 的为必填项",
                    modifier = Modifier.padding(12.dp),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }

    // Composed after the Scaffold, so the dialog sits over the form while the flag is set.
    if (isDatePickerOpen) {
        // The dialog's state is remembered only while the dialog is in composition. Each reopening
        // therefore starts again from the current buyingTimeMillis, moved by the zone offset so
        // that the picker, which reads it in UTC, shows the local day.
        val offset = TimeZone.getDefault().getOffset(state.buyingTimeMillis)
        // Example: in a zone at UTC+8 the offset is 28,800,000 ms. A stored local midnight is
        // 16:00 UTC of the previous day, and adding the offset lands on 00:00 UTC of the same
        // calendar day the user sees.
        val datePickerState = rememberDatePickerState(initialSelectedDateMillis = state.buyingTimeMillis + offset)
        // Confirm converts the picked UTC day back to local time before storing it; with no
        // selection the date stays unchanged. Both buttons and an outside dismiss close the
        // dialog.
        DatePickerDialog(
            onDismissRequest = { isDatePickerOpen = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        datePickerState.selectedDateMillis?.let { millis ->
                            viewModel.onBuyingTimeChange(utcDayToLocalMillis(millis))
                        }
                        isDatePickerOpen = false
                    },
                ) { Text("确定") }
            },
            dismissButton = {
                TextButton(onClick = { isDatePickerOpen = false }) { Text("取消") }
            },
        ) {
            DatePicker(state = datePickerState)
        }
    }
}

/**
 * Stacks a label above its content with 8 dp between them. The caller's modifier goes on the outer
 * column, so a Row weight sizes the label and the field together.
 */
@Composable
private fun AddCarFieldRow(
    label: String,
    required: Boolean = false,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        FieldLabel(label, required)
        // The content gets its own column with 4 dp spacing, which separates a field from its
        // supporting text.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp), content = content)
    }
}

/**
 * Draws the label in onSurfaceVariant. When required is true, it appends " *" in
 * gallonRequiredRed, matching the note at the bottom of the form.
 */
@Composable
private fun FieldLabel(text: String, required: Boolean = false, modifier: Modifier = Modifier) {
    Row(modifier = modifier, verticalAlignment = Alignment.Top) {
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Medium,
        )
        if (required) {
            Text(
                text = " *",
                color = gallonRequiredRed,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Builds the shared colours for every text field in this form.
 */
@Composable
private fun addCarTextFieldColors(): TextFieldColors {
    val containerColor = MaterialTheme.colorScheme.surfaceVariant
    val inactiveBorderColor = MaterialTheme.colorScheme.outline
    val disabledColor = MaterialTheme.colorScheme.outlineVariant
    // The placeholder uses onSurfaceVariant at 62% alpha, so it reads lighter than entered text in
    // gallonInk.
    val placeholderColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.62f)
    // The container colour is the same in the focused, unfocused, disabled and error states, so
    // only the indicator line changes. It is primary when focused, outline when unfocused, and the
    // error colour in the error state.
    return TextFieldDefaults.colors(
        focusedTextColor = gallonInk,
        unfocusedTextColor = gallonInk,
        disabledTextColor = gallonInk,
        focusedContainerColor = containerColor,
        unfocusedContainerColor = containerColor,
        disabledContainerColor = containerColor,
        errorContainerColor = containerColor,
        focusedIndicatorColor = MaterialTheme.colorScheme.primary,
        unfocusedIndicatorColor = inactiveBorderColor,
        disabledIndicatorColor = disabledColor,
        errorIndicatorColor = MaterialTheme.colorScheme.error,
        cursorColor = MaterialTheme.colorScheme.primary,
        focusedPlaceholderColor = placeholderColor,
        unfocusedPlaceholderColor = placeholderColor,
        disabledPlaceholderColor = placeholderColor,
        focusedSuffixColor = gallonMute,
        unfocusedSuffixColor = gallonMute,
        disabledSuffixColor = gallonMute,
        focusedSupportingTextColor = gallonBody,
        unfocusedSupportingTextColor = gallonBody,
    )
}

/**
 * A read-only field that acts as a button. It shows value, or the placeholder when value is null,
 * and a tap runs onClick instead of opening a keyboard.
 */
@Composable
private fun SelectorTextField(
    value: String?,
    placeholder: String,
    onClick: () -> Unit,
) {
    Box(modifier = Modifier.fillMaxWidth()) {
        // value.orEmpty() turns null into an empty string, which lets the placeholder show. The
        // no-op onValueChange together with readOnly keeps the text exactly as the caller supplies
        // it.
        TextField(
            value = value.orEmpty(),
            onValueChange = {},
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 64.dp),
            readOnly = true,
            textStyle = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
            placeholder = { Text(placeholder) },
            trailingIcon = { Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, contentDescription = null) },
            singleLine = true,
            colors = addCarTextFieldColors(),
        )
        // Declared after the TextField, so it is drawn above the field and takes the tap before
        // the field does.
        ClickTarget(onClick = onClick)
    }
}

/**
 * Uses the same overlay pattern as SelectorTextField, with a calendar icon and no placeholder,
 * because the form always passes a formatted date.
 */
@Composable
private fun DateTextField(
    value: String,
    onClick: () -> Unit,
) {
    Box(modifier = Modifier.fillMaxWidth()) {
        TextField(
            value = value,
            onValueChange = {},
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 64.dp),
            readOnly = true,
            textStyle = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
            trailingIcon = { Icon(Icons.Outlined.DateRange, contentDescription = null) },
            singleLine = true,
            colors = addCarTextFieldColors(),
        )
        ClickTarget(onClick = onClick)
    }
}

/** 覆盖在只读输入框上的点击层。 */
@Composable
private fun BoxScope.ClickTarget(onClick: () -> Unit) {
    // matchParentSize sizes the overlay to the Box after the field has been measured. The tap area
    // thus covers the whole field without changing the Box's size.
    Box(
        modifier = Modifier
            .matchParentSize()
            .clickable(onClick = onClick),
    )
}

/**
 * Formats with the default locale and the default time zone, so the shown day is the local
 * calendar day of millis. A new formatter is made on each call.
 */
private fun formatDate(millis: Long): String {
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    return formatter.format(Date(millis))
}

/** M3 日期选择器的时间戳按 UTC 凌晨解析；转为本地时区避免相差一天。 */
private fun utcDayToLocalMillis(utcMillis: Long): Long {
    // Reads the picked day in UTC, the zone in which the picker reports its millis.
    val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
    cal.timeInMillis = utcMillis
    val local = Calendar.getInstance()
    // Only the year, month and day are set. The hour, minute, second and millisecond of local keep
    // the current clock time from getInstance(), so the result is the picked local day at the
    // present time of day.
    local.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
    // Example: picking a day yields its 00:00 UTC millis. In a zone at UTC−5, that instant is
    // still the previous local day, but copying the UTC date fields into local keeps the day that
    // was picked.
    return local.timeInMillis
}
