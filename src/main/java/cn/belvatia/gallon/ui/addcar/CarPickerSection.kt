/*
 * Builds a full-screen, step-by-step car picker: a brand list with a letter index, a series
 * drawer, a year drawer and a bottom sheet of models. All of it is driven by one
 * CarPickerViewModel state. The screen only reads that state and forwards taps and dismissals to
 * the view model. Which drawer or sheet is shown follows state flags such as seriesVisible,
 * yearsVisible and showModels. Layers are stacked in one Box, so later children draw above earlier
 * ones: first the lists, then the scrims and drawers, then the loading pill and error banner.
 * Tapping a model calls onConfirm with the model, a year and the brand logo.
 */
package cn.belvatia.gallon.ui.addcar

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import cn.belvatia.gallon.data.model.Brand
import cn.belvatia.gallon.data.model.CarModel
import cn.belvatia.gallon.data.model.FuelType
import cn.belvatia.gallon.data.model.VehicleType
import cn.belvatia.gallon.data.model.groupedIntoSections
import cn.belvatia.gallon.data.model.effectiveFuelType
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.components.gallonHairline
import cn.belvatia.gallon.ui.components.gallonHairlineSoft
import cn.belvatia.gallon.ui.components.gallonMute
import cn.belvatia.gallon.ui.components.gallonSurface2

import kotlinx.coroutines.launch

/**
 * Hosts the whole picker; the caller hears back only through onConfirm when a model is tapped and
 * onBack when the back arrow is pressed at the root level. The default viewModel factory runs only
 * when the owner holds no CarPickerViewModel yet, so allowedVehicleTypes is read at creation and a
 * later, different list does not reach an existing instance.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CarPickerSection(
    onConfirm: (model: CarModel, year: String, brandLogoUrl: String?) -> Unit,
    onBack: () -> Unit,
    allowedVehicleTypes: List<VehicleType> = listOf(VehicleType.PASSENGER, VehicleType.COMMERCIAL),
    viewModel: CarPickerViewModel = viewModel { CarPickerViewModel(allowedVehicleTypes) },
) {
    // Every uiState emission recomposes the screen; all branches below read from this one
    // snapshot.
    val state by viewModel.uiState.collectAsState()

    // The back arrow works on two levels: below the root it calls viewModel.back() to step back
    // inside the picker, and only at the root does it leave through onBack.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("添加") },
                navigationIcon = {
                    IconButton(onClick = { if (state.atRoot) onBack() else viewModel.back() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    titleContentColor = MaterialTheme.colorScheme.onBackground,
                    navigationIconContentColor = MaterialTheme.colorScheme.onBackground
                ),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The brand list is the bottom layer of the Box; everything drawn after this Column
            // overlays it.
            Column(Modifier.fillMaxSize()) {
                // 车辆类型段落控制器
                if (state.showVehicleTypeSegment) {
                    // Shown only when state asks for it; the chosen type goes to the view model,
                    // which owns any filtering that follows.
                    VehicleTypeSegment(
                        options = state.availableVehicleTypes,
                        selected = state.vehicleType,
                        onSelect = { viewModel.selectVehicleType(it) },
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    )
                }

                // The empty message appears only when loading has finished, no brands came back
                // and there is no error; while loading or with an error showing, the list is kept
                // so the overlays sit on top of it.
                if (!state.isLoading && state.brands.isEmpty() && state.errorMessage == null) {
                    EmptyState("暂无可选品牌")
                } else {
                    BrandListWithIndex(
                        brands = state.brands,
                        selectedBrandId = state.selectedBrand?.id,
                        onSelectBrand = { viewModel.selectBrand(it) },
                    )
                }
            }

            // ─── 车系抽屉：左缘留 120dp 露出品牌列 ───
            Scrim(state.seriesVisible) { viewModel.dismissSeries() }
            // The 120dp start padding keeps a strip of the brand list visible; taps on that strip
            // land on the scrim drawn just before, which dismisses the series drawer.
            DrawerPanel(
                visible = state.seriesVisible,
                modifier = Modifier.fillMaxSize().padding(start = 120.dp),
            ) {
                if (state.seriesList.isEmpty()) {
                    EmptyState("该品牌暂无车系")
                } else {
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Each manufacturer group emits a header item keyed by its position, then
                        // its series keyed by id, so headers and rows interleave in one flat list.
                        state.seriesList.forEachIndexed { index, group ->
                            item(key = "$index") {
                                SectionHeader(group.manufacturer.belvatiaName)
                            }
                            // A row counts as selected when its series equals
                            // state.selectedSeries.
                            items(group.series, key = { it.id }) { series ->
                                PickerRow(series.name, state.selectedSeries == series) {
                                    viewModel.selectSeries(series)
                                }
                            }
                        }
                    }
                }
            }

            // ─── 年份抽屉：窄，贴右缘 ───
            Scrim(state.yearsVisible) { viewModel.dismissYears() }
            // This scrim and drawer are drawn after the series drawer, so the 190dp year drawer on
            // the right edge sits above an open series drawer.
            DrawerPanel(
                visible = state.yearsVisible,
                modifier = Modifier.align(Alignment.CenterEnd).width(190.dp),
            ) {
                LazyColumn(Modifier.fillMaxSize()) {
                    // While loading, a loading pill is the first row, above any years already
                    // present.
                    if (state.isLoading) item(key = "") { LoadingPill() }
                    items(state.yearList) { year ->
                        PickerRow(year, state.selectedYear == year) {
                            viewModel.selectYear(year)
                        }
                    }
                }
            }

            // Centered loading overlay drawn above both drawers; it fades in and out with
            // isLoading.
            AnimatedVisibility(
                visible = state.isLoading,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                LoadingPill()
            }

            // The error banner stays at the top until its button calls clearError(). It is drawn
            // last in the Box, so it sits over the lists and drawers.
            state.errorMessage?.let { msg ->
                Surface(
                    modifier = Modifier.align(Alignment.TopCenter).padding(16.dp),
                    shape = MaterialTheme.shapes.medium,
                    color = MaterialTheme.colorScheme.surfaceContainerLowest,
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.primaryContainer),
                    shadowElevation = 4.dp,
                ) {
                    Row(
                        modifier = Modifier.padding(start = 14.dp, end = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            Icons.Default.Info,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                        Text(msg, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(vertical = 10.dp))
                        TextButton(onClick = { viewModel.clearError() }) { Text("知道了") }
                    }
                }
            }
        }
    }

    // The model sheet sits outside the Scaffold and opens whenever showModels is true; dismissing
    // it goes through the view model, with no local state involved.
    if (state.showModels) {
        ModalBottomSheet(onDismissRequest = { viewModel.dismissModels() }) {
            // On a tap, the year is state.selectedYear when set, otherwise the model's
            // versionYear. The logo is null when no brand is selected. onConfirm is called here
            // without calling dismissModels().
            ModelSheetContent(
                models = state.modelList,
                onSelect = { model ->
                    val year = state.selectedYear ?: model.versionYear ?: ""
                    onConfirm(model, year, state.selectedBrand?.logo)
                },
            )
        }
    }
}

/** 分组的品牌列表，右侧带索引 */
@Composable
private fun BrandListWithIndex(
    brands: List<Brand>,
    selectedBrandId: String?,
    onSelectBrand: (Brand) -> Unit,
) {
    // Grouping is recomputed only when brands changes, not on every recomposition.
    val sections = remember(brands) { brands.groupedIntoSections() }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // 索引 key → 首个 item 的下标（section header 占一个 index）
    val indexMap = remember(sections) {
        // Maps each section id to the flat LazyColumn index of its header; each section uses one
        // slot for its header plus one per brand. With section A holding 3 brands and B holding 2,
        // A maps to 0 and B to 4.
        buildMap {
            var i = 0
            sections.forEach { s ->
                put(s.id, i)
                i += 1 + s.items.size
            }
        }
    }

    Box(Modifier.fillMaxSize()) {
        // The item order here must match the counting in indexMap: one header item, then that
        // section's brands.
        LazyColumn(Modifier.fillMaxSize(), state = listState) {
            sections.forEach { section ->
                item(key = section.id) { SectionHeader(section.title) }
                items(section.items, key = { it.id }) { brand ->
                    PickerRow(brand.name, brand.id == selectedBrandId) { onSelectBrand(brand) }
                }
            }
        }

        // A letter click looks up the header index and jumps there with scrollToItem. Because that
        // call suspends, it runs in the remembered scope; a key missing from indexMap does
        // nothing.
        BrandLetterIndex(
            letters = sections.map { it.id },
            onLetterClick = { key ->
                indexMap[key]?.let { scope.launch { listState.scrollToItem(it) } }
            },
            modifier =
                Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 6.dp),
        )
    }
}

/**
 * Draws the section ids as a compact vertical strip on a translucent surface. Each letter is its
 * own click target and reports its own string, so the letters must be the same ids used as
 * indexMap keys.
 */
@Composable
private fun BrandLetterIndex(
    letters: List<String>,
    onLetterClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.surfaceContainerLowest.copy(alpha = 0.86f),
        border = BorderStroke(1.dp, gallonHairlineSoft),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(1.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            letters.forEach { letter ->
                Text(
                    text = letter,
                    modifier = Modifier
                        .clickable { onLetterClick(letter) }
                        .padding(horizontal = 4.dp, vertical = 1.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/** 轻薄半透明遮罩，点击关闭 */
@Composable
private fun Scrim(visible: Boolean, onClick: () -> Unit) {
    // A full-size dim layer that fades with visible. The clickable has no indication, so a tap
    // shows no ripple. While the layer is shown it takes the taps meant for content beneath,
    // turning any tap outside the drawer into onClick.
    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.fillMaxSize(),
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // Remembered so the clickable keeps one interaction source across recompositions.
        val interaction = remember { MutableInteractionSource() }
        Box(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.32f))
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    onClick = onClick,
                ),
        )
    }
}

/** 从右侧滑入的抽屉面板 */
@Composable
private fun DrawerPanel(
    visible: Boolean,
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    // The offset lambdas receive the panel's full width, so the panel enters from and leaves past
    // its right edge while fading; fillMaxHeight is added to whatever modifier the caller passes.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier.fillMaxHeight(),
        enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
        exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
    ) {
        // The opaque background surface hides whatever lies beneath the panel's area.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
            shadowElevation = 0.dp,
            content = { content() },
        )
    }
}

@Composable
private fun ModelSheetContent(models: List<CarModel>, onSelect: (CarModel) -> Unit) {
    // With no models, a message with a 160dp minimum height replaces the list, and the early
    // return means no LazyColumn is built.
    if (models.isEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 160.dp)
                .padding(24.dp),
            contentAlignment = Alignment.Center,
        ) { Text("当前条件下没有可选车型", color = gallonBody) }
        return
    }
    // Capped at 540dp, so a long model list scrolls inside the sheet instead of growing it; the
    // first item is a small top spacer.
    LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 540.dp)) {
        item(key = "") { Spacer(Modifier.height(8.dp)) }
        // Each row shows the resolved display name, fuel tags and price, and tapping it reports
        // that model.
        items(models) { m ->
            ListItem(
                headlineContent = { Text(m.resolvedListDisplayName()) },
                overlineContent = { ModelTags(m) },
                supportingContent = { Text(m.priceText()) },
                colors = ListItemDefaults.colors(
                    containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
                    headlineColor = MaterialTheme.colorScheme.onSurface,
                ),
                modifier = Modifier.clickable { onSelect(m) },
            )
        }
    }
}

@Composable
private fun ModelTags(model: CarModel) {
    val tags = mutableListOf<String>()

    // Tags depend on effectiveFuelType. For OIL, a tag is added only when fuelTank is above zero,
    // and a whole value such as 55.0 is printed as 55 with no decimal part.
    when (model.effectiveFuelType) {
        FuelType.OIL -> model.fuelTank
            ?.takeIf { it > 0 }
            ?.let {
                val text =
                    if (it % 1.0 == 0.0) it.toLong().toString()
                    else "".format(it).trimEnd('0').trimEnd(*charArrayOf())
                tags += "$text"
            }
        FuelType.ELECTRIC -> tags += ""
        FuelType.MIXED -> tags += ""
    }

    // When no tag was collected, for example an OIL model without a positive fuelTank, nothing is
    // drawn and the overline slot stays empty.
    if (tags.isEmpty()) return

    Row(
        modifier = Modifier.padding(top = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each tag becomes a small chip tinted from primaryContainer.
        tags.forEach { tag ->
            Surface(
                shape = MaterialTheme.shapes.small,
                color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.46f),
                contentColor = MaterialTheme.colorScheme.primary,
            ) {
                Text(
                    text = tag,
                    modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp),
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

@Composable
private fun EmptyState(message: String) {
    // Fills the space it is given and centres the message, so it takes over the whole area where a
    // list would be.
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Text(message, color = gallonBody, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun LoadingPill() {
    // Shared by the centered loading overlay and the first row of the year drawer.
    Surface(
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surfaceContainerLowest,
        shadowElevation = 0.dp,
        border = BorderStroke(1.dp, gallonHairline),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            Text("加载中…", color = gallonBody, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
private fun SectionHeader(title: String) {
    // A full-width tinted band that separates groups in both the brand list and the series drawer.
    Text(
        text = title,
        color = gallonMute,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier
            .fillMaxWidth()
            .background(gallonSurface2)
            .padding(horizontal = 16.dp, vertical = 6.dp),
    )
}

/** 指导价：取其中的数字部分格式化，解析不了时原样返回，空则为 "--" */
private fun CarModel.priceText(): String {
    // Keeps only digits and dots, so text with a unit, such as "12.50 yuan", becomes "12.50" and
    // parses to 12.5.
    val digits = guidePrice?.filter { it.isDigit() || it == '.' }
    // A null guidePrice stays null through the filter and the parse, so it falls through to the
    // final return.
    val value = (digits ?: "").toDoubleOrNull()
    // Only positive numbers are reformatted; a whole value such as 150000.0 prints as 150000. Text
    // that keeps more than one dot, like "1.2.3", fails to parse and falls through.
    if (value != null && value > 0.0) {
        val text =
            if (value % 1.0 == 0.0) value.toLong().toString()
            else "".format(value).trimEnd('0').trimEnd(*charArrayOf())
        return text + ""
    }
    // The fallback returns the original non-blank text unchanged, and "--" when guidePrice is null
    // or blank.
    return guidePrice?.takeIf { it.isNotBlank() } ?: "--"
}

/**
 * Shared by the brand, series and year lists. Selection shows only as bold weight, and a hairline
 * divider follows every row, including the last one in a list.
 */
@Composable
internal fun PickerRow(text: String, selected: Boolean, onClick: () -> Unit) {
    ListItem(
        headlineContent = {
            Text(
                text = text,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            )
        },
        modifier = Modifier.clickable(onClick = onClick),
        colors = ListItemDefaults.colors(
            containerColor = MaterialTheme.colorScheme.background,
            headlineColor = MaterialTheme.colorScheme.onSurface,
        ),
    )
    HorizontalDivider(color = gallonHairlineSoft)
}
