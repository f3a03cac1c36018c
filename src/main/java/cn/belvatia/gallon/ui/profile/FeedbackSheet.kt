/*
 * Shows a modal bottom sheet where the user enters feedback text, an optional contact and up to
 * three images, then sends them through DefaultUserRepository.submitFeedback. Images from the
 * photo picker go through pickImageBytes and are stored as FeedbackScreenshot pairs of bytes and
 * preview URI. FeedbackScreenshotAttachment renders the previews, and only the bytes are sent. If
 * nothing is attached, submit captures the host view as a JPEG with captureFeedbackScreenshot
 * instead. The header, attachment controls and submit button all read the shared submitting flag,
 * which locks them while the request runs and is cleared only when it fails.
 */
package cn.belvatia.gallon.ui.profile

import android.graphics.Bitmap
import android.view.View
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.view.drawToBitmap

import cn.belvatia.gallon.data.repository.DefaultUserRepository
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.components.gallonHairline
import cn.belvatia.gallon.ui.components.gallonInk
import cn.belvatia.gallon.ui.components.gallonMute

import coil3.compose.AsyncImage

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.launch

/**
 * Limit on feedback length in UTF-16 chars. onValueChange rejects any edit whose result is longer,
 * so pasting into 490 chars to make 520 leaves the old text unchanged instead of truncating.
 */
private const val FEEDBACK_MAX = 500
/**
 * Image limit. It is the picker's selection cap, the take() guard, the canAdd test and the number
 * in the button label.
 */
private const val MAX_FEEDBACK_SCREENSHOTS = 3

/**
 * Composable entry point. onSubmitted fires once the repository call succeeds. onDismiss is wired
 * to both the sheet's dismiss request and the close button.
 */
@Composable
fun FeedbackSheet(
    onSubmitted: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Remembered so recompositions reuse one repository while the sheet stays in composition.
    val repository = remember { DefaultUserRepository() }
    // skipPartiallyExpanded opens the sheet straight to full height, matching the fillMaxHeight
    // layout below.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Read before ModalBottomSheet's content lambda, so it refers to the calling screen's
    // hierarchy. The automatic screenshot draws from it.
    val rootView = LocalView.current.rootView

    var text by remember { mutableStateOf("") }
    var contact by remember { mutableStateOf("") }
    // List order matches the preview order, so the index passed to onRemove addresses the same
    // entry here.
    var screenshots by remember { mutableStateOf<List<FeedbackScreenshot>>(emptyList()) }
    var submitting by remember { mutableStateOf(false) }
    var textError by remember { mutableStateOf<String?>(null) }
    var screenshotError by remember { mutableStateOf<String?>(null) }
    // The picker delivers a list of URIs, which is empty when the user cancels. An empty list
    // leaves the attachments and error untouched.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(MAX_FEEDBACK_SCREENSHOTS)
    ) { uris ->
        if (uris.isNotEmpty()) {
            // Conversion runs in the composition's coroutine scope and is cancelled if the sheet
            // leaves composition.
            scope.launch {
                // Each URI is converted with a 1,048,576-byte cap and a 1080 px edge cap. A
                // failure drops only that URI, so three picks with one unreadable give two
                // attachments.
                val next = uris.take(MAX_FEEDBACK_SCREENSHOTS).mapNotNull { uri ->
                    runCatching {
                        val bytes = pickImageBytes(
                            context = context,
                            uri = uri,
                            maxBytes = 1024L * 1024L,
                            maxEdge = 1080,
                        )
                        FeedbackScreenshot(
                            data = bytes,
                            previewModel = uri,
                        )
                    }.getOrNull()
                }
                // The error appears only when every picked URI failed. A partial result is
                // accepted without a message.
                if (next.isEmpty()) {
                    screenshotError = "截图太大或无法读取"
                } else {
                    // The new selection replaces earlier attachments rather than appending.
                    // Holding one image and picking two leaves exactly those two.
                    screenshots = next
                    screenshotError = null
                }
            }
        }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.background,
    ) {
        // imePadding lifts the whole column, including the bottom submit bar, above the soft
        // keyboard.
        Column(Modifier.fillMaxWidth().fillMaxHeight().imePadding()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    "意见反馈",
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.titleMedium,
                )
                // Disabled while a request is in flight.
                TextButton(onClick = onDismiss, enabled = !submitting) { Text("关闭") }
            }

            // weight(1f) gives the scrollable form all height left after the header row and the
            // bottom bar.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp)
                    .padding(top = 12.dp, bottom = 110.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
            ) {
                FeedbackFieldBlock(label = "反馈内容") {
                    OutlinedTextField(
                        value = text,
                        onValueChange = {
                            if (it.length <= FEEDBACK_MAX) {
                                // The length check runs on the proposed value, so edits that
                                // shorten the text are always accepted.
                                text = it
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 180.dp),
                        placeholder = { Text("请详细描述你遇到的问题或建议…") },
                        supportingText = {
                            Text(
                                text = textError ?: "${text.length}/$FEEDBACK_MAX",
                                modifier = Modifier.fillMaxWidth(),
                                textAlign = if (textError == null) TextAlign.End else TextAlign.Start,
                            )
                        },
                        isError = textError != null,
                        minLines = 6,
                        shape = MaterialTheme.shapes.small,
                        colors = feedbackTextFieldColors(),
                    )
                }

                // Free-form and optional; a blank value is sent as null at submit.
                FeedbackFieldBlock(label = "联系方式") {
                    OutlinedTextField(
                        value = contact,
                        onValueChange = { contact = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("手机号 / 邮箱 / 微信（选填）") },
                        singleLine = true,
                        shape = MaterialTheme.shapes.small,
                        colors = feedbackTextFieldColors(),
                    )
                }

                // canAdd becomes false at three attachments, which disables the add button and
                // swaps its label.
                FeedbackFieldBlock(label = "截图") {
                    FeedbackScreenshotAttachment(
                        screenshots = screenshots.map { it.previewModel },
                        errorMessage = screenshotError,
                        enabled = !submitting,
                        canAdd = screenshots.size < MAX_FEEDBACK_SCREENSHOTS,
                        onPick = {
                            launcher.launch(
                                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                            )
                        },
                        onRemove = { index ->
                            screenshots = screenshots.filterIndexed { i, _ -> i != index }
                            screenshotError = null
                        },
                    )
                }
            }

            // The opaque Surface keeps the submit bar readable over form content.
            // navigationBarsPadding keeps the button clear of the system navigation bar.
            Surface(color = MaterialTheme.colorScheme.background) {
                Column(Modifier.fillMaxWidth().navigationBarsPadding()) {
                    HorizontalDivider(color = gallonHairline)
                    // Enabled only for non-blank text while idle. The click handler still trims
                    // and rechecks before sending.
                    Button(
                        onClick = {
                            val trimmed = text.trim()
                            if (trimmed.isEmpty()) {
                                // Shown in the text field's supporting slot in place of the
                                // character counter.
                                textError = "请输入反馈内容"
                                // Leaves only the click lambda, so no state changes besides the
                                // error.
                                return@Button
                            }
                            val userShots = screenshots.map { it.data }
                            // 未选截图时自动附上当前页面截图
                            val imagesToSend = if (userShots.isNotEmpty()) {
                                // User-picked images take precedence, and the screen is then not
                                // captured.
                                userShots
                            } else {
                                // Capture runs synchronously at click time, before submitting
                                // flips, so it shows the screen as the user pressed the button. If
                                // capture throws, the list is empty and the feedback is sent
                                // without images.
                                runCatching {
                                    listOf(captureFeedbackScreenshot(rootView))
                                }.getOrElse { emptyList() }
                            }
                            textError = null
                            submitting = true
                            scope.launch {
                                // Wraps the suspending call so a thrown exception becomes the
                                // onFailure branch instead of escaping the coroutine.
                                runCatching {
                                    // Content is the trimmed text. Contact becomes null when
                                    // blank, so whitespace-only input counts as no contact.
                                    repository.submitFeedback(
                                        content = trimmed,
                                        contact = contact.takeIf { it.isNotBlank() },
                                        screenshots = imagesToSend,
                                    )
                                }
                                    .onSuccess {
                                        // 成功后不重置 submitting
                                        onSubmitted()
                                    }
                                    .onFailure {
                                        // The exception's message, or a fallback when it has none,
                                        // takes the counter's place under the text field.
                                        textError = it.message ?: "提交失败，请稍后再试"
                                        // Resetting the flag re-enables close, removal, picking
                                        // and submit so the user can retry.
                                        submitting = false
                                    }
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 12.dp)
                            .heightIn(min = 52.dp),
                        enabled = !submitting && text.isNotBlank(),
                        shape = MaterialTheme.shapes.small,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.primary,
                            contentColor = MaterialTheme.colorScheme.onPrimary,
                        ),
                    ) {
                        // While submitting, an 18dp spinner and an 8dp gap sit before the label
                        // inside the disabled button.
                        if (submitting) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                color = MaterialTheme.colorScheme.onPrimary,
                                strokeWidth = 2.dp,
                            )
                            Spacer(Modifier.width(8.dp))
                        }
                        Text(if (submitting) "提交中…" else "提交反馈")
                    }
                }
            }
        }
    }
}

/**
 * Stacks a small label above one field slot with 8dp spacing. It gives the three form sections the
 * same layout.
 */
@Composable
private fun FeedbackFieldBlock(
    label: String,
    content: @Composable () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(label, style = MaterialTheme.typography.bodySmall, color = gallonBody)
        content()
    }
}

/**
 * Stateless attachment area: the caller owns the list and reacts to onPick and onRemove. Models
 * are typed Any? because they go straight to AsyncImage as the preview source.
 */
@Composable
private fun FeedbackScreenshotAttachment(
    screenshots: List<Any?>,
    errorMessage: String?,
    enabled: Boolean,
    canAdd: Boolean,
    onPick: () -> Unit,
    onRemove: (Int) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Clickable only when the sheet is idle and below the limit. With two images the label
        // reads 2/3, and at three it shows the maximum message.
        OutlinedButton(
            onClick = onPick,
            enabled = enabled && canAdd,
            shape = CircleShape,
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = MaterialTheme.colorScheme.primary,
                disabledContentColor = gallonMute,
            ),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
        ) {
            Icon(
                imageVector = Icons.Default.AddPhotoAlternate,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = if (canAdd) "添加截图 ${screenshots.size}/$MAX_FEEDBACK_SCREENSHOTS" else "最多 $MAX_FEEDBACK_SCREENSHOTS 张截图",
                style = MaterialTheme.typography.labelLarge,
            )
        }
        // The hint wording differs depending on whether any preview exists.
        if (screenshots.isNotEmpty()) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each thumbnail keeps its list index, which is handed back through onRemove.
                screenshots.forEachIndexed { index, model ->
                    Box(contentAlignment = Alignment.TopStart) {
                        // Crop fills the 88dp square, cutting off image edges rather than
                        // letterboxing.
                        AsyncImage(
                            model = model,
                            contentDescription = "反馈截图 ${index + 1}",
                            modifier = Modifier
                                .size(88.dp)
                                .clip(MaterialTheme.shapes.small),
                            contentScale = ContentScale.Crop,
                        )
                        // A small round remove button overlays the thumbnail's top-end corner on a
                        // translucent scrim for contrast. It is disabled during submission.
                        FilledTonalIconButton(
                            onClick = { onRemove(index) },
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(4.dp)
                                .size(24.dp)
                                .clip(CircleShape),
                            enabled = enabled,
                            colors = IconButtonDefaults.filledTonalIconButtonColors(
                                containerColor = MaterialTheme.colorScheme.scrim.copy(alpha = 0.62f),
                                contentColor = Color.White,
                            ),
                        ) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = "移除截图",
                                modifier = Modifier.size(20.dp),
                            )
                        }
                    }
                }
            }
            Text(
                "最多 $MAX_FEEDBACK_SCREENSHOTS 张，未添加时会自动附上当前页面截图",
                style = MaterialTheme.typography.labelSmall,
                color = gallonBody,
            )
        } else {
            Text(
                "未添加时会自动附上当前页面截图",
                style = MaterialTheme.typography.labelSmall,
                color = gallonBody,
            )
        }
        // The picker error, if any, shows below the hints in the error color.
        errorMessage?.let {
            Text(
                it,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}

/**
 * Shared by both text fields. The unfocused border is transparent, so a field shows an outline
 * only when focused or in error. The error container keeps the normal fill color.
 */
@Composable
private fun feedbackTextFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = gallonInk,
    unfocusedTextColor = gallonInk,
    focusedContainerColor = MaterialTheme.colorScheme.surfaceContainerLowest,
    unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainerLowest,
    errorContainerColor = MaterialTheme.colorScheme.surfaceContainerLowest,
    cursorColor = gallonInk,
    focusedBorderColor = gallonInk,
    unfocusedBorderColor = Color.Transparent,
    errorBorderColor = MaterialTheme.colorScheme.error,
    focusedPlaceholderColor = gallonBody,
    unfocusedPlaceholderColor = gallonBody,
    focusedSupportingTextColor = gallonBody,
    unfocusedSupportingTextColor = gallonBody,
)

/**
 * Draws the view into an ARGB_8888 bitmap and returns it JPEG-encoded at quality 82. drawToBitmap
 * throws if the view has not been laid out, and the caller catches that and sends no image.
 */
private fun captureFeedbackScreenshot(view: View): ByteArray {
    val bitmap = view.drawToBitmap(Bitmap.Config.ARGB_8888)
    return try {
        ByteArrayOutputStream().use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 82, out)
            out.toByteArray()
        }
    } finally {
        // The finally block recycles the bitmap even when compress throws. The returned bytes are
        // a separate array, so they stay valid after recycling.
        bitmap.recycle()
    }
}
