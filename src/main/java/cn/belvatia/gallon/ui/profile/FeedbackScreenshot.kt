/*
 * Holds one attached screenshot: a preview model and its raw bytes.
 */
package cn.belvatia.gallon.ui.profile

internal data class FeedbackScreenshot(
    val previewModel: Any,
    val data: ByteArray,
)
