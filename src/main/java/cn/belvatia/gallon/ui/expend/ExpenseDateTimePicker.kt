package cn.belvatia.gallon.ui.expend

import androidx.compose.runtime.Composable
import cn.belvatia.gallon.ui.addfuel.DateTimePickerDialog

/** A date, then a time: [onConfirm] gets the chosen moment as epoch millis in the device's zone. */
@Composable
fun ExpenseDateTimePicker(initialMillis: Long, onConfirm: (Long) -> Unit, onDismiss: () -> Unit) =
    DateTimePickerDialog(initialMillis, onConfirm, onDismiss)
