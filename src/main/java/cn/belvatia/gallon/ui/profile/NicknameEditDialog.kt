/*
 * Shows a modal dialog for editing a nickname, keeping the typed text as local state seeded from
 * the initial value. Each recomposition trims the draft and derives one flag, 1 to 30 characters
 * after trimming, which drives the save button, the error state and the counter. Save hands the
 * trimmed text to onConfirm, while cancel and outside taps both call onDismiss.
 */
package cn.belvatia.gallon.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.components.gallonInk
import cn.belvatia.gallon.ui.components.gallonMute
import cn.belvatia.gallon.ui.components.gallonNeutralWarm

/**
 * 编辑昵称对话框。
 *
 * 昵称只校验 **长度**（去除首尾空白后 1~30 字符），不限字符集。
 */
@Composable
fun NicknameEditDialog(
    initial: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The seed is read only on first composition, so a later change to initial while the dialog
    // stays shown does not reset the draft.
    var draft by remember { mutableStateOf(initial) }
    // The raw draft keeps the user's spaces, while the counter, the validation and the confirmed
    // value all use the trimmed string; for example, "  Ann  " shows 3/30 and saves "Ann".
    val trimmed = draft.trim()
    // 去除首尾空白后须为 1~30 字符
    val canConfirm = trimmed.isNotEmpty() && trimmed.length <= 30

    // The dialog never closes itself, so callers must drop it from composition in both callbacks.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text("修改昵称")
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "昵称",
                    style = MaterialTheme.typography.labelMedium,
                    color = gallonMute,
                )
                // A draft of only spaces such as "   " is non-empty but trims to empty, so it is
                // flagged as an error. A trimmed draft of 31 characters is also flagged. Length is
                // String.length, so characters outside the Basic Multilingual Plane count as two.
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it },
                    singleLine = true,
                    shape = MaterialTheme.shapes.small,
                    colors = nicknameTextFieldColors(),
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = {
                        Text("请输入昵称")
                    },
                    supportingText = {
                        Text(
                            "昵称将展示在你的个人页面 · ${trimmed.length}/30",
                        )
                    },
                    // 输入为空时不标红
                    isError = draft.isNotEmpty() && !canConfirm,
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(trimmed) },
                enabled = canConfirm,
            ) {
                Text("保存", color = MaterialTheme.colorScheme.primary)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("取消", color = gallonMute)
            }
        },
    )
}

/**
 * The error container reuses the warm fill, so an invalid draft is marked only by the error colors
 * left at their theme defaults, such as the border and label.
 */
@Composable
private fun nicknameTextFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = gallonInk,
    unfocusedTextColor = gallonInk,
    focusedContainerColor = gallonNeutralWarm,
    unfocusedContainerColor = gallonNeutralWarm,
    errorContainerColor = gallonNeutralWarm,
    focusedBorderColor = MaterialTheme.colorScheme.primary,
    unfocusedBorderColor = gallonNeutralWarm,
    cursorColor = MaterialTheme.colorScheme.primary,
    focusedPlaceholderColor = gallonBody,
    unfocusedPlaceholderColor = gallonBody,
    focusedSupportingTextColor = gallonBody,
    unfocusedSupportingTextColor = gallonBody,
)
