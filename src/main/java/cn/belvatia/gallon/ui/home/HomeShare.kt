/*
 * Renders a fixed-size fuel or charge consumption card into a bitmap, saves it as a PNG in the
 * cache directory, and opens the system share sheet with it. shareFuelCard is the only public
 * entry point: it calls renderFuelShareCard, turns the file into a FileProvider content URI, and
 * starts a chooser. renderFuelShareCard paints layers in order (background, glow, header, QR
 * badge, car name, main value, sparkline, stat chips, footer) through small private draw helpers.
 * drawText, and the main value, shrink their text through fittedTextSize, so long strings stay
 * inside their column instead of overflowing.
 */
package cn.belvatia.gallon.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.widget.Toast
import androidx.core.content.FileProvider
import cn.belvatia.gallon.data.model.CarItem
import cn.belvatia.gallon.data.model.ExpenseSummary
import cn.belvatia.gallon.data.model.OilwearData
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.io.File
import java.io.FileOutputStream
import java.text.NumberFormat
import java.util.EnumMap
import java.util.Locale

private const val APP_MARKET_URL = "https://sj.qq.com/appdetail/cn.belvatia.gallon"

fun shareFuelCard(
    context: Context,
    car: CarItem,
    info: OilwearData,
    costSummary: ExpenseSummary,
) {
    // Any exception from rendering, writing the file, the URI lookup or starting the chooser is
    // caught here and turned into a short toast, so a failed share never crashes the caller.
    runCatching {
        val imageFile = renderFuelShareCard(context, car, info, costSummary)
        // The authority string must match a FileProvider declared for this package, or
        // getUriForFile throws and the toast path runs.
        val imageUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            imageFile,
        )
        val intent = Intent(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, imageUri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val chooser = Intent.createChooser(intent, "分享${info.terms.consumption}成绩卡")
        // Starting an activity from a non-Activity context such as the application context
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }.onFailure {
        Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
    }
}

private fun renderFuelShareCard(
    context: Context,
    car: CarItem,
    info: OilwearData,
    costSummary: ExpenseSummary,
): File {
    // Every coordinate below is an absolute pixel on this canvas, with a left margin of 96 and a
    // right edge of 1200.
    val width = 1296
    val height = 1998
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val terms = info.terms
    canvas.drawColor(0xFF1E3932.toInt())

    val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = LinearGradient(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            intArrayOf(0xFF101F1B.toInt(), 0xFF1E3932.toInt(), 0xFF00754A.toInt()),
            floatArrayOf(0f, 0.55f, 1f),
            Shader.TileMode.CLAMP,
        )
    }
    canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bgPaint)
    drawAccentGlow(canvas, width, height)

    // Later draws paint over earlier ones, so the background rect and glow must come before any
    // text.
    drawText(canvas, "加仑油耗", 96f, 114f, 52f, Color.WHITE, Typeface.BOLD)
    drawQrCodeBadge(canvas, 1032f, 62f)

    // Falls back from a non-blank show name to a non-blank model name, then to a fixed label, so a
    // null or whitespace-only name never leaves the line empty.
    val carName = car.carShowName?.takeIf { it.isNotBlank() }
        ?: car.carModelName?.takeIf { it.isNotBlank() }
        ?: "我的爱车"
    drawText(canvas, carName, 96f, 644f, 54f, 0xDDFFFFFF.toInt(), Typeface.NORMAL, 1104f)
    drawText(canvas, terms.latestConsumption.uppercase(Locale.CHINA), 96f, 740f, 34f, 0x88FFFFFF.toInt(), Typeface.BOLD)

    val mainValue = formatShareConsumption(info.newConsume)
    val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 228f
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        textSize = fittedTextSize(this, mainValue, 824f, 228f, 120f)
    }
    canvas.drawText(mainValue, 96f, 998f, valuePaint)
    // The unit's x is measured after valuePaint got its fitted size, so it sits 18px right of the
    // value as actually drawn.
    drawText(
        canvas,
        terms.consumeUnit,
        96f + valuePaint.measureText(mainValue) + 18f,
        984f,
        54f,
        0xAAFFFFFF.toInt(),
        Typeface.NORMAL,
    )

    drawSparkline(canvas, info.oilData.map { it.consume }, RectF(96f, 1094f, 1200f, 1284f))

    val stats = buildList {
        add("累计里程" to "${formatInteger(info.totalKm)} km")
        add((if (terms.isElectric) "累计充电量" else "累计加油升数") to "${info.totalOil.ifBlank { "0" }} ${terms.volumeUnit}")
        add("累计花费" to "¥${formatInteger(costSummary.totalCost)}")
    }
    // Chips start at 96, 476 and 856 and are 344 wide, which leaves 36px gaps and ends the third
    // chip exactly at 1200.
    stats.forEachIndexed { index, (label, value) ->
        drawStatChip(canvas, 96f + index * 380f, 1354f, 344f, value, label)
    }

    val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0x24FFFFFF
        strokeWidth = 2f
    }
    canvas.drawLine(96f, 1776f, 1200f, 1776f, linePaint)
    drawText(canvas, "记录每一笔油 · 加仑油耗", 96f, 1834f, 40f, 0x8AFFFFFF.toInt(), Typeface.NORMAL)

    // The file name is fixed, so each share overwrites the previous card rather than filling the
    // cache.
    val shareDir = File(context.cacheDir, "share").apply { mkdirs() }
    val file = File(shareDir, "fuel-share-card.png")
    FileOutputStream(file).use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
    // Recycling is safe only because compress has finished and nothing else holds this bitmap.
    bitmap.recycle()
    return file
}

private fun drawAccentGlow(canvas: Canvas, width: Int, height: Int) {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // The gradient and the circle share the same centre (about 1114.6, 239.8) and radius
        // (829.44), so the glow fades to fully transparent exactly at the circle's edge.
        shader = RadialGradient(
            width * 0.86f,
            height * 0.12f,
            width * 0.64f,
            intArrayOf(0x8800754A.toInt(), 0x0000754A),
            null,
            Shader.TileMode.CLAMP,
        )
    }
    canvas.drawCircle(width * 0.86f, height * 0.12f, width * 0.64f, paint)
}

private fun drawQrCodeBadge(canvas: Canvas, x: Float, y: Float) {
    val padding = 22f
    val qrSize = 124
    // The badge is 124 + 2 × 22 = 168px square, so at x = 1032 its right edge lands on 1200.
    val rect = RectF(x, y, x + qrSize + padding * 2, y + qrSize + padding * 2)
    val panel = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    canvas.drawRoundRect(rect, 40f, 40f, panel)

    val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java).apply {
        put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M)
        put(EncodeHintType.MARGIN, 1)
        put(EncodeHintType.CHARACTER_SET, "UTF-8")
    }
    // The matrix holds ZXing's rendered output at the requested 112 size, not one cell per module,
    // and each set bit is drawn below as a small rectangle.
    val matrix = QRCodeWriter().encode(APP_MARKET_URL, BarcodeFormat.QR_CODE, 112, 112, hints)
    val left = x + padding
    val top = y + padding
    // Scale the matrix modules to fill the badge's inner area
    val cellWidth = qrSize / matrix.width.toFloat()
    // With a 112-wide matrix, each cell is 124 / 112 ≈ 1.107px.
    val cellHeight = qrSize / matrix.height.toFloat()
    val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF111111.toInt() }
    for (yy in 0 until matrix.height) {
        for (xx in 0 until matrix.width) {
            if (matrix[xx, yy]) {
                canvas.drawRect(
                    left + xx * cellWidth,
                    top + yy * cellHeight,
                    left + (xx + 1) * cellWidth,
                    top + (yy + 1) * cellHeight,
                    dot,
                )
            }
        }
    }
}

private fun drawSparkline(canvas: Canvas, values: List<Double>, rect: RectF) {
    // Non-positive readings are dropped and only the most recent 14 are kept, since at least two
    // points are needed to draw a line.
    val points = values.filter { it > 0 }.takeLast(14)
    if (points.size < 2) return
    val min = points.minOrNull() ?: return
    val max = points.maxOrNull() ?: return
    // The floor keeps the division finite when all points are equal; then every point normalizes
    // to 0 and sits on the lower inset.
    val range = Math.max(max - min, 0.0001)
    val step = rect.width() / (points.size - 1)
    val coords = points.mapIndexed { index, value ->
        val x = rect.left + index * step
        val normalized = ((value - min) / range).toFloat()
        // There is an 18px inset at top and bottom. For points [6, 8, 7] in this 1104×190 rect:
        // step = 552, 8 maps to y = 1284 − 18 − 154 = 1112, and 6 maps to y = 1266.
        val y = rect.bottom - 18f - normalized * (rect.height() - 36f)
        x to y
    }
    // The fill path follows the line, then drops to the rect's bottom and back, to close an area
    // under the curve for the vertical fade.
    val fillPath = Path().apply {
        moveTo(coords.first().first, coords.first().second)
        coords.drop(1).forEach { lineTo(it.first, it.second) }
        lineTo(coords.last().first, rect.bottom)
        lineTo(coords.first().first, rect.bottom)
        close()
    }
    canvas.drawPath(
        fillPath,
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(
                0f,
                rect.top,
                0f,
                rect.bottom,
                intArrayOf(0x5500754A, 0x0000754A),
                null,
                Shader.TileMode.CLAMP,
            )
        },
    )
    val linePath = Path().apply {
        moveTo(coords.first().first, coords.first().second)
        coords.drop(1).forEach { lineTo(it.first, it.second) }
    }
    canvas.drawPath(
        linePath,
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(
                rect.left,
                0f,
                rect.right,
                0f,
                Color.WHITE,
                0xFF00754A.toInt(),
                Shader.TileMode.CLAMP,
            )
            style = Paint.Style.STROKE
            strokeWidth = 8f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        },
    )
    // A dot marks the newest reading at the right end of the line.
    val last = coords.last()
    canvas.drawCircle(last.first, last.second, 12f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE })
}

private fun drawStatChip(canvas: Canvas, x: Float, y: Float, width: Float, value: String, label: String) {
    val rect = RectF(x, y, x + width, y + 188f)
    canvas.drawRoundRect(rect, 48f, 48f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x1AFFFFFF })
    canvas.drawRoundRect(
        rect,
        48f,
        48f,
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0x29FFFFFF
            style = Paint.Style.STROKE
            strokeWidth = 2f
        },
    )
    drawText(canvas, value, x + 36f, y + 76f, 42f, Color.WHITE, Typeface.BOLD, width - 72f)
    drawText(canvas, label, x + 36f, y + 128f, 34f, 0x88FFFFFF.toInt(), Typeface.NORMAL, width - 72f)
}

private fun drawText(
    canvas: Canvas,
    text: String,
    x: Float,
    y: Float,
    size: Float,
    color: Int,
    weight: Int,
    maxWidth: Float? = null,
) {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        textSize = size
        typeface = Typeface.create(Typeface.DEFAULT, weight)
    }
    // The lower bound is 62% of the requested size. For size 54 the bound is 33.48, and
    // fittedTextSize tries 54, 52, …, 34 and then returns 32 without measuring it.
    if (maxWidth != null) paint.textSize = fittedTextSize(paint, text, maxWidth, size, size * 0.62f)
    canvas.drawText(text, x, y, paint)
}

// Shrinks the text size in 2px steps until the text fits or the minimum is passed
private fun fittedTextSize(paint: Paint, text: String, maxWidth: Float, startSize: Float, minSize: Float): Float {
    // The paint's textSize is changed as a side effect, so callers assign the returned value
    // afterwards. Starting at 228 with a minimum of 120, if nothing fits, the loop ends at 120 and
    // returns it unmeasured.
    var size = startSize
    while (size > minSize) {
        paint.textSize = size
        if (paint.measureText(text) <= maxWidth) return size
        size -= 2f
    }
    return size
}

private fun formatShareConsumption(raw: String): String {
    // Any string that does not parse as a double, including empty, shows a placeholder dash
    // instead of a number.
    val number = raw.toDoubleOrNull() ?: return "——"
    // Locale.US forces a dot decimal separator, so "6.456" becomes "6.46" whatever the device
    // locale.
    return "%.2f".format(Locale.US, number)
}

private fun formatInteger(value: Number): String {
    // toLong truncates toward zero before grouping, so 12345.9 is shown as "12,345".
    return NumberFormat.getIntegerInstance(Locale.CHINA).format(value.toLong())
}
