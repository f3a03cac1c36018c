package cn.belvatia.gallon.ui.expend

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import java.util.Calendar
import java.util.TimeZone

/** A date, then a time: [onConfirm] gets the chosen moment as epoch millis in the device's zone. */
@Composable
fun ExpenseDateTimePicker(initialMillis: Long, onConfirm: (Long) -> Unit, onDismiss: () -> Unit) {
    val initial = remember { Calendar.getInstance().apply { timeInMillis = initialMillis } }
    // The date picker counts in UTC days, so the local date goes in and comes out as UTC midnight.
    val utc = remember { Calendar.getInstance(TimeZone.getTimeZone("UTC")) }
    val dateState = rememberDatePickerState(initialSelectedDateMillis = utc.apply {
        clear()
        set(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH))
    }.timeInMillis)
    val timeState = rememberTimePickerState(initial.get(Calendar.HOUR_OF_DAY), initial.get(Calendar.MINUTE), is24Hour = true)
    var pickedDay by remember { mutableStateOf<Long?>(null) }
    val day = pickedDay
    if (day == null) {
        DatePickerDialog(
            onDismissRequest = onDismiss,
            confirmButton = { TextButton(onClick = { pickedDay = dateState.selectedDateMillis }) { Text("下一步") } },
            dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        ) {
            DatePicker(state = dateState)
        }
    } else {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(onClick = {
                    utc.timeInMillis = day
                    val local = Calendar.getInstance().apply {
                        clear()
                        set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH), timeState.hour, timeState.minute)
                    }
                    onConfirm(local.timeInMillis)
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
            text = { TimePicker(state = timeState) },
        )
    }
}
