package cn.belvatia.gallon.ui.login

/** One-off events from LoginViewModel to LoginScreen. */
sealed interface LoginEvent {
    /** A snackbar message. */
    data class Message(val text: String) : LoginEvent

    /** The user is signed in; the login page closes. */
    data object LoggedIn : LoginEvent
}
