/*
 * Shows a screen that loads a tree of locations once, lets the user open entries that have
 * children, and passes a chosen leaf entry to onConfirm. On first composition the locations are
 * fetched and then run through withParentIds, which tags each entry with its parent's id, and the
 * result is kept in state. If the load fails, an error message is stored instead. The visible list
 * comes from flattening the tree with visibleLocationRows against a set of expanded keys.
 * stableLocationID supplies both those keys and the lazy-list item keys. Clicking a row with a
 * non-empty cityList toggles its key, which rebuilds the rows, and clicking any other row confirms
 * it.
 */
package cn.belvatia.gallon.ui.addcar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight

import cn.belvatia.gallon.data.client.DefaultLocationClient
import cn.belvatia.gallon.data.model.Location
import cn.belvatia.gallon.ui.components.gallonHairlineSoft

@Composable
fun LocationPickerSection(
    onConfirm: (Location) -> Unit,
    onBack: () -> Unit,
) {
    // A null value means the load is still running, and the value is set only on success.
    var provinces by remember { mutableStateOf<List<Location>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Holds stableLocationID values rather than raw ids, so entries with a null id can still be
    // opened.
    var expandedIds by remember { mutableStateOf(setOf<String>()) }
    // The Unit key runs the load once each time this enters composition. runCatching turns a
    // thrown error into a failure, and a null message falls back to a fixed text.
    LaunchedEffect(Unit) {
        runCatching { DefaultLocationClient().loadLocations() }
            .onSuccess { provinces = it.withParentIds() }
            .onFailure { error = it.message ?: "加载地区失败" }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onBack) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回"
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    navigationIconContentColor = MaterialTheme.colorScheme.onBackground,
                    titleContentColor = MaterialTheme.colorScheme.onBackground,
                ),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            // The local copy allows the smart cast to non-null below, which a delegated var cannot
            // get.
            val currentProvinces = provinces
            when {
                // The error is checked first, so a message replaces the spinner.
                error != null -> Text(
                    error!!,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.align(Alignment.Center).padding(24.dp),
                )
                currentProvinces == null -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                else -> {
                    // Recomputed only when the tree or the expanded set changes. For example,
                    // opening a province with 3 cities inserts 3 rows right after it.
                    val visibleRows = remember(currentProvinces, expandedIds) {
                        currentProvinces.visibleLocationRows(expandedIds)
                    }
                    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 8.dp)) {
                        // Keys from stableLocationID let Compose keep each row's identity when
                        // rows are inserted or removed on expand.
                        items(
                            visibleRows,
                            key = { it.item.stableLocationID },
                        ) { row ->
                            val item = row.item
                            // Only cityList decides whether a row can open, so counties are never
                            // shown by this screen.
                            val expandable = item.cityList.orEmpty().isNotEmpty()
                            val expanded = item.stableLocationID in expandedIds
                            LocationRow(
                                text = item.areaName ?: "未命名",
                                depth = row.depth,
                                expanded = expanded,
                                expandable = expandable,
                                onClick = {
                                    if (expandable) {
                                        // The set is replaced rather than changed in place, so the
                                        // state write triggers recomposition.
                                        expandedIds = if (expanded) {
                                            expandedIds - item.stableLocationID
                                        } else {
                                            expandedIds + item.stableLocationID
                                        }
                                    } else {
                                        // Reached for entries whose cityList is null or empty.
                                        onConfirm(item)
                                    }
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one row. It is indented by depth times 18dp, so depth 2 gives 36dp. An arrow is shown only
 * for rows that can open, and it is turned 90 degrees while the row is open.
 */
@Composable
private fun LocationRow(
    text: String,
    depth: Int,
    expanded: Boolean,
    expandable: Boolean,
    onClick: () -> Unit,
) {
    ListItem(
        headlineContent = {
            Text(
                text = text,
                style = if (depth == 0) MaterialTheme.typography.bodyLarge else MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
                color = MaterialTheme.colorScheme.onSurface,
            )
        },
        modifier = Modifier.clickable(onClick = onClick).padding(start = (depth * 18).dp),
        trailingContent = if (expandable) {
            {
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.size(16.dp).graphicsLayer { rotationZ = if (expanded) 90f else 0f },
                )
            }
        } else null,
        colors = ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.background),
    )
    // A divider is drawn under every row, whatever its depth.
    HorizontalDivider(color = gallonHairlineSoft)
}

// Flattens the tree into rows, descending only into expanded entries.
private fun List<Location>.visibleLocationRows(
    expandedIds: Set<String>,
    depth: Int = 0,
): List<VisibleLocationRow> = buildList {
    // Each parent row is added before its children, and each child gets depth + 1. A child key
    // left in the set stays hidden while its parent is closed, because recursion only happens
    // through open parents.
    this@visibleLocationRows.forEach { item ->
        add(VisibleLocationRow(item = item, depth = depth))
        if (item.stableLocationID in expandedIds) {
            addAll(item.cityList.orEmpty().visibleLocationRows(expandedIds, depth + 1))
        }
    }
}

// Falls back to a composite key when the location has no id.
private val Location.stableLocationID: String
    get() = id ?: listOfNotNull(parentId, areaName, areaEName).joinToString("-")

/**
 * Rebuilds the tree with copy. Top-level entries get a null parentId, and entries in cityList and
 * counties get their parent's id, which may itself be null. This matters because stableLocationID
 * builds its key from parentId when an entry lacks an id. For example, parent "p1", name "A" and
 * English name "B" give the key "p1-A-B".
 */
private fun List<Location>.withParentIds(parentId: String? = null): List<Location> =
    map { item ->
        item.copy(
            parentId = parentId,
            cityList = item.cityList?.withParentIds(parentId = item.id),
            counties = item.counties?.withParentIds(parentId = item.id),
        )
    }
