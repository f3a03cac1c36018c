/*
 * Shows a fixed number of single-digit boxes for a verification code, backed by one hidden text
 * field that owns focus and keyboard input. The caller holds the code string; each edit is reduced
 * to digits, cut to the length and passed back through onCodeChange, and the boxes are redrawn
 * from the new string. The next empty box gets a dark border and a blinking bar, while filled
 * boxes show their digit. The field asks for focus once when it first appears and is tagged as an
 * SMS one-time-code target for autofill.
 */
package cn.belvatia.gallon.ui.login

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import cn.belvatia.gallon.ui.components.gallonCanvas
import cn.belvatia.gallon.ui.components.gallonHairline
import cn.belvatia.gallon.ui.components.gallonInk

/**
 * 验证码输入：等宽、单字符格（top-aligned cells）。下一空位显示闪烁光标并加深边框。
 */
@Composable
fun OtpInput(
    code: String,
    onCodeChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    length: Int =  6,
) {
    val focusRequester = remember { FocusRequester() }
    // The value is rebuilt from code on every recomposition with the selection pinned to the end,
    // so new input always lands after the last digit.
    val fieldValue = TextFieldValue(text = code, selection = TextRange(code.length))
    // With Unit as its key, this effect runs only on first composition, so focus is requested once
    // rather than after every digit.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    Box(modifier = modifier) {
        // The transparent cursor brush and a decorationBox that never calls its inner field hide
        // the real text field, leaving the boxes as the only visible part.
        BasicTextField(
            value = fieldValue,
            onValueChange = {
                onCodeChange(it.text.filter(Char::isDigit).take(length))
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .focusRequester(focusRequester)
                .semantics { contentType = ContentType.SmsOtpCode },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true,
            decorationBox = { _ ->
                OtpBoxes(code = code, length = length)
            },
            cursorBrush = SolidColor(Color.Transparent),
        )
    }
}

@Composable
@Suppress("LongMethod")
private fun OtpBoxes(code: String, length: Int) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        repeat(length) { index ->
            val char = code.getOrNull(index)?.toString() ?: ""
            val isFilled = char.isNotEmpty()
            // Only the box at index code.length is active, and only while the code is short. With
            // "123" and length 6, box 3 is active. With "123456", no box is.
            val isActive = index == code.length && code.length < length
            // Filled and active boxes share the ink border, and only the remaining empty boxes get
            // the hairline.
            val borderColor = when {
                isFilled -> gallonInk
                isActive -> gallonInk
                else -> gallonHairline
            }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(52.dp)
                    .clip(MaterialTheme.shapes.small)
                    .background(gallonCanvas)
                    .border(1.dp, borderColor, MaterialTheme.shapes.small),
                contentAlignment = Alignment.Center,
            ) {
                // Empty boxes that are not active fall through this when and stay blank.
                when {
                    isFilled -> Text(
                        text = char,
                        style = MaterialTheme.typography.titleLarge,
                        color = gallonInk,
                        textAlign = TextAlign.Center,
                    )
                    isActive -> BlinkingCursor()
                }
            }
        }
    }
}

@Composable
private fun BlinkingCursor() {
    val transition = rememberInfiniteTransition(label = "otpCursor")
    // Alpha goes from 1 to 0 over 500 ms and then reverses, so the bar blinks once every second.
    val cursorAlpha by transition.animateFloat(
        initialValue = 1f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(500),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "otpCursorAlpha",
    )
    Box(
        modifier = Modifier
            .alpha(cursorAlpha)
            .width(2.dp)
            .height(24.dp)
            .background(gallonInk),
    )
}
