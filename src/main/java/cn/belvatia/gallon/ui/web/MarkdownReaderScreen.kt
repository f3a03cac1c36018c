/*
 * Reads a bundled Markdown asset, turns it into a flat list of styled blocks and shows them in a
 * scrolling column under a top bar whose icon calls onBack. parseMarkdown walks the text line by
 * line, collecting plain lines into paragraphs and emitting headings, bullets and numbered items
 * as blocks of their own. inline turns each block's text into an AnnotatedString with bold runs.
 * The screen itself only picks a type style and padding from each block's level.
 */
package cn.belvatia.gallon.ui.web

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

/**
 * Shows a bundled Markdown asset as formatted text under a top bar with back.
 */
@Composable
fun MarkdownReaderScreen(title: String, assetPath: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // Keyed on assetPath, so the asset is read and parsed once per path; recompositions reuse the
    // list, and a new path reads again.
    val blocks = remember(assetPath) {
        parseMarkdown(context.assets.open(assetPath).bufferedReader().use { it.readText() })
    }
    val typography = MaterialTheme.typography
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsMarkdownReaderScreen.backIcon)
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
        ) {
            items(blocks) { block ->
                val style = when (block.level) {
                    1 -> typography.titleLarge
                    2 -> typography.titleMedium
                    3 -> typography.titleSmall
                    else -> typography.bodyMedium
                }
                Text(block.text, style = style, modifier = Modifier.padding(vertical = if (block.level > 0) 8.dp else 4.dp))
            }
        }
    }
}

/** A heading (level 1–3) or a paragraph or list item (level 0). */
internal data class MarkdownBlock(val level: Int, val text: AnnotatedString)

/**
 * The Markdown the bundled texts use: `#` headings, paragraphs joined across single line breaks,
 * `-`/`*` list items shown with a bullet, numbered items as written, and `**bold**` inline.
 */
internal fun parseMarkdown(source: String): List<MarkdownBlock> {
    val blocks = mutableListOf<MarkdownBlock>()
    val paragraph = StringBuilder()
    /**
     * Emits the collected lines as one level-0 block and empties the buffer; every non-paragraph
     * branch calls it first, so text keeps its order.
     */
    fun flush() {
        if (paragraph.isNotEmpty()) blocks += MarkdownBlock(0, inline(paragraph.toString()))
        paragraph.clear()
    }
    for (raw in source.lines()) {
        val line = raw.trim()
        // Whitespace must follow the hashes: "#Title" and a line starting with seven hashes stay
        // paragraph text.
        val heading = Regex("^(#{1,6})\\s+(.*)").find(line)
        when {
            line.isEmpty() -> flush()
            heading != null -> {
                flush()
                // The hash count sets the level, capped, so "#### Notes" becomes level 3 and is
                // styled as titleSmall.
                blocks += MarkdownBlock(heading.groupValues[1].length.coerceAtMost(3), inline(heading.groupValues[2]))
            }
            // The space after the marker keeps a line that opens with "**bold**" a paragraph.
            line.startsWith("- ") || line.startsWith("* ") -> {
                flush()
                blocks += MarkdownBlock(0, inline("• " + line.substring(2)))
            }
            // The line is kept as written, so "1. Foo" shows with its number; a bare "1." has no
            // whitespace left after trim and joins the paragraph.
            Regex("^\\d+\\.\\s").containsMatchIn(line) -> {
                flush()
                blocks += MarkdownBlock(0, inline(line))
            }
            else -> paragraph.append(if (paragraph.isEmpty()) line else " $line")
        }
    }
    /**
     * Emits a final paragraph that has no blank line after it; an empty source yields an empty
     * list.
     */
    flush()
    return blocks
}

/**
 * Splitting on "**" puts bold text at odd indexes: "a **b** c" gives "a ", "b", " c", with only
 * "b" bold. An unpaired marker bolds to the end, and the markers are dropped.
 */
private fun inline(text: String): AnnotatedString = buildAnnotatedString {
    text.split("**").forEachIndexed { index, part ->
        if (index % 2 == 1) withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(part) } else append(part)
    }
}
