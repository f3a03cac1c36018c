/*
 * Sends feedback text, optional contact and screenshot bytes to the repository, then clears the
 * submitting flag and reports success or the error message.
 */
package cn.belvatia.gallon.ui.profile

import androidx.compose.runtime.MutableState

import cn.belvatia.gallon.data.repository.DefaultUserRepository

internal suspend fun submitFeedbackAndReport(
    repository: DefaultUserRepository,
    text: String,
    submitScreenshots: List<ByteArray>,
    contactState: MutableState<String>,
    isSubmittingState: MutableState<Boolean>,
    onSubmitted: () -> Unit,
    errorState: MutableState<String?>,
) {
    runCatching {
        repository.submitFeedback(
            text,
            contactState.value.trim().ifEmpty { null },
            submitScreenshots,
        )
    }.also {
        // This runs before either callback, so the flag resets on both outcomes.
        isSubmittingState.value = false
    }.onSuccess { onSubmitted() }
        .onFailure { errorState.value = it.message ?: "提交失败" }
}
