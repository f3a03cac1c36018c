package cn.belvatia.gallon.ui.addcar

/** One-off results of AddCarViewModel.submit for the form. */
sealed interface AddCarEvent {
    /** The car was saved; the form closes. */
    data object Saved : AddCarEvent

    /** A message for the snackbar, such as why saving failed. */
    data class Message(val text: String) : AddCarEvent
}
