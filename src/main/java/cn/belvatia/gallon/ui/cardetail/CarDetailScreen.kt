/*
 * Shows one car's detail screen: a photo avatar, a grid of purchase facts, and links to its fuel
 * and expense records. CarDetailScreen gets a CarDetailViewModel keyed by the car id, reloads it
 * on every resume, and renders whichever CarDetailUiState it exposes. Two flows from the view
 * model drive side effects: messages become snackbars, and a deleted event sends the user back to
 * the main screen. Picking an image hands the URI to loadImage together with the snackbar host.
 * The delete dialog and the overflow menu hold their own open flags. The private composables below
 * it only lay out a CarDetail and call the callbacks passed down to them.
 */
package cn.belvatia.gallon.ui.cardetail

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.EvStation
import androidx.compose.material.icons.filled.LocalGasStation
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.NavKey
import cn.belvatia.gallon.EditCar
import cn.belvatia.gallon.ExpenseRecords
import cn.belvatia.gallon.FuelRecords
import cn.belvatia.gallon.R
import cn.belvatia.gallon.data.model.CarDetail
import cn.belvatia.gallon.data.model.CarItem
import cn.belvatia.gallon.data.model.CarType
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.model.FuelType
import cn.belvatia.gallon.data.model.effectiveFuelType
import cn.belvatia.gallon.data.model.terms
import cn.belvatia.gallon.ui.components.GallonCard
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.components.gallonHairline
import cn.belvatia.gallon.ui.components.gallonInk
import cn.belvatia.gallon.ui.components.gallonMute
import coil3.compose.AsyncImage
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Pattern and locale are fixed once, when the file is first loaded, and InfoGrid is the only user
 * of this formatter in this file.
 */
private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

@Composable
fun CarDetailScreen(
    carId: Int,
    onBack: () -> Unit = {},
    onBackToMain: () -> Unit = {},
    onEditCar: (EditCar) -> Unit = {},
    onNavigate: (NavKey) -> Unit = {},
) {
    // The key includes the car id, so each car gets its own view model instance in the store. The
    // factory lambda runs only when no instance exists yet for that key.
    val viewModel = viewModel(key = "car_detail_$carId") {
        CarDetailViewModel(carId)
    }
    // Recomposes the whole screen whenever the view model publishes a new state.
    val uiState by viewModel.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current
    val snackbarHostState = remember { SnackbarHostState() }
    // Held in composition, so the dialog stays open across recompositions until a button or
    // dismiss clears it.
    var showDeleteDialog by remember { mutableStateOf(false) }

    // Runs on every resume, for example when coming back from the edit or records screens, so
    // changes made there show up here. It restarts if carId changes, and there is nothing to undo
    // on pause.
    LifecycleResumeEffect(carId) {
        viewModel.reload()
        onPauseOrDispose {}
    }

    LaunchedEffect(viewModel) {
        // showSnackbar suspends until the snackbar goes away. Messages therefore show one at a
        // time, each with a reject haptic first.
        viewModel.messages.collect { message ->
            haptic.performHapticFeedback(HapticFeedbackType.Reject)
            snackbarHostState.showSnackbar(message)
        }
    }

    LaunchedEffect(viewModel) {
        // Each deleted event fires onBackToMain, which lets the caller leave this screen.
        viewModel.deleted.collect {
            // Confirm haptic before leaving, in contrast to the reject haptic used for error
            // messages.
            haptic.performHapticFeedback(HapticFeedbackType.Confirm)
            onBackToMain()
        }
    }

    // A null URI means the picker was closed without a choice, and nothing happens.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            scope.launch {
                // Any exception from loadImage ends up as a snackbar instead of escaping the
                // coroutine. A failure with no message falls back to a fixed text.
                runCatching {
                    loadImage(viewModel, snackbarHostState, context, uri)
                }.onFailure {
                    snackbarHostState.showSnackbar(it.message ?: "读取选中的图片失败")
                }
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { ScreenTitle("车辆详情") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        BackIcon()
                    }
                },
                actions = {
                    val content = uiState as? CarDetailUiState.Content
                    if (content != null) {
                        // Shown only once content has loaded. It is disabled while a delete is in
                        // flight, so edit and a second delete can't start during it.
                        CarDetailMenu(
                            enabled = !content.isDeleting,
                            onEdit = { onEditCar(content.detail.car.toEditCar()) },
                            onDelete = { showDeleteDialog = true },
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    navigationIconContentColor = MaterialTheme.colorScheme.onBackground,
                    titleContentColor = MaterialTheme.colorScheme.onBackground,
                    actionIconContentColor = MaterialTheme.colorScheme.onBackground,
                ),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart,
        ) {
            // The three branches here cover Content, Error and Loading. Error text and the spinner
            // are centred, while content starts at the top left.
            when (val state = uiState) {
                is CarDetailUiState.Content -> {
                    // The picker asks for images only, not video. The fuel records key also takes
                    // the car's energy type, so that screen can choose its wording.
                    CarDetailContent(
                        detail = state.detail,
                        isUploadingImage = state.isUploadingImage,
                        onPickImage = {
                            imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        },
                        onOpenFuelRecords = {
                            onNavigate(FuelRecords(carId, state.detail.car.energyType))
                        },
                        onOpenExpenseRecords = {
                            onNavigate(ExpenseRecords(carId))
                        },
                    )
                }

                is CarDetailUiState.Error -> {
                    Text(
                        text = state.message,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(24.dp),
                        color = gallonBody,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

                CarDetailUiState.Loading -> {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                }
            }
        }
    }

    // The dialog can open only from the menu, which exists only in Content state. If the state
    // changes while the dialog is open, showName becomes null and the generic text is shown.
    if (showDeleteDialog) {
        val showName = (uiState as? CarDetailUiState.Content)?.detail?.car?.carShowName
        // Confirm closes the dialog before calling delete, so it doesn't linger while the deleted
        // event is awaited.
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeleteDialog = false
                        viewModel.delete()
                    },
                ) {
                    DeleteConfirmText()
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) {
                    DeleteCancelText()
                }
            },
            title = { DeleteDialogTitle() },
            text = {
                Text(
                    if (showName.isNullOrBlank()) {
                        "删除后将无法恢复。"
                    } else {
                        "删除「$showName」后将无法恢复。"
                    }
                )
            },
        )
    }
}

@Composable
private fun CarDetailMenu(
    enabled: Boolean,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    // Local to the menu, so opening it doesn't recompose the screen.
    var expanded by remember { mutableStateOf(false) }

    IconButton(
        onClick = { expanded = true },
        enabled = enabled,
    ) {
        MoreIcon()
    }

    DropdownMenu(
        expanded = expanded,
        onDismissRequest = { expanded = false },
    ) {
        // Each item closes the menu before calling its callback. Otherwise the menu would stay
        // expanded after the action.
        DropdownMenuItem(
            text = { EditMenuText() },
            leadingIcon = { EditMenuIcon() },
            onClick = {
                expanded = false
                onEdit()
            },
        )
        DropdownMenuItem(
            text = { DeleteMenuText() },
            leadingIcon = { DeleteMenuIcon() },
            onClick = {
                expanded = false
                onDelete()
            },
        )
    }
}

@Composable
private fun CarDetailContent(
    detail: CarDetail,
    isUploadingImage: Boolean,
    onPickImage: () -> Unit,
    onOpenFuelRecords: () -> Unit,
    onOpenExpenseRecords: () -> Unit,
) {
    // terms holds the wording and the electric flag, both derived from the car.
    val car = detail.car
    val terms = car.terms

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The order of children sets the top-to-bottom order: hero, facts grid, then actions. Each
        // is spaced 16dp apart inside a scrolling column.
        Hero(
            car = car,
            isUploadingImage = isUploadingImage,
            onPickImage = onPickImage,
        )
        InfoGrid(car = car)
        // The fuel row adapts to the car: a charging icon and wording for electric cars, a pump
        // icon otherwise. addCount feeds the fuel row, and costCount feeds the expense row.
        ActionCard(
            fuelIcon = if (terms.isElectric) Icons.Filled.EvStation else Icons.Filled.LocalGasStation,
            fuelTitle = terms.fuelingRecords,
            fuelSubtitle = "${detail.addCount} 条记录",
            onOpenFuelRecords = onOpenFuelRecords,
            expenseSubtitle = "${detail.costCount} 条记录",
            onOpenExpenseRecords = onOpenExpenseRecords,
        )
    }
}

@Composable
private fun Hero(
    car: CarItem,
    isUploadingImage: Boolean,
    onPickImage: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CarAvatar(
            imageUrl = car.imageUrl,
            carType = car.carType,
            uploading = isUploadingImage,
            onClick = onPickImage,
        )

        // weight(1f) lets the names take whatever width the 64dp avatar leaves, so long names wrap
        // to two lines and then ellipsize.
        Column(
            modifier = Modifier
                .weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // A blank show name falls back to the model name like a missing one.
            val mainName = car.carShowName?.ifBlank { null } ?: car.carModelName ?: "未命名车辆"
            // Example: show name "  " and model "X" gives mainName "X". With both show name and
            // model null, the fixed placeholder is used.
            Text(
                text = mainName,
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            // The model name is shown only when it adds something beyond the main name.
            car.carModelName
                ?.takeIf { it.isNotBlank() && it != mainName }
                ?.let { modelName ->
                    Text(
                        text = modelName,
                        color = gallonBody,
                        style = MaterialTheme.typography.bodySmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
        }
    }
}

@Composable
private fun CarAvatar(
    imageUrl: String?,
    carType: CarType,
    uploading: Boolean,
    onClick: () -> Unit,
) {
    // Motorcycles always show the built-in icon. Any stored image URL is ignored for them.
    val isMotorcycle = carType == CarType.MOTORCYCLE
    Box(
        modifier = Modifier
            .size(64.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surfaceContainerLowest)
            .border(1.dp, gallonHairline, CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is drawn first and sits beneath the photo, so it shows through wherever the
        // photo doesn't paint.
        Icon(
            painter = painterResource(if (isMotorcycle) R.drawable.ic_motorcycle else R.drawable.ic_car),
            contentDescription = "车辆图片",
            modifier = Modifier.size(26.dp),
            tint = gallonBody,
        )
        // The photo is loaded asynchronously and cropped to fill the 64dp circle.
        if (!isMotorcycle && !imageUrl.isNullOrBlank()) {
            AsyncImage(
                model = imageUrl,
                contentDescription = "车辆图片",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // A translucent scrim and a small spinner cover the avatar while an upload is running. The
        // avatar stays clickable during this.
        if (uploading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.45f)),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            }
        }
    }
}

@Composable
private fun InfoGrid(car: CarItem) {
    val terms = car.terms
    // Builds four or five tiles. The tank tile is left out when either the effective fuel type or
    // the energy type is electric.
    val infoList = buildList {
        add(
            DetailInfoItem(
                label = "购买日期",
                value = car.buyingTime?.let(DATE_FORMAT::format) ?: "--",
            )
        )
        // Example: a price of 12.5 shows as "12.50 万". The decimal separator follows the default
        // locale.
        add(
            DetailInfoItem(
                label = "购买价格",
                value = car.buyingPrice?.let { "%.2f 万".format(it) } ?: "--",
            )
        )
        add(
            DetailInfoItem(
                label = "用车城市",
                value = car.cityName?.takeIf { it.isNotBlank() } ?: "--",
            )
        )
        // A mileage of zero or less is treated like a missing one and shows "--".
        add(
            DetailInfoItem(
                label = "初始里程",
                value = car.initialMileage?.takeIf { it > 0 }?.let { "$it km" } ?: "--",
            )
        )
        if (car.effectiveFuelType != FuelType.ELECTRIC && car.energyType != EnergyType.ELECTRIC) {
            add(
                DetailInfoItem(
                    label = "油箱容积",
                    value = car.fuelTank?.let { "${formatTank(it)} L" } ?: "--",
                )
            )
        }
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Lays the tiles out two per row. Five tiles give rows of 2, 2 and 1.
        infoList.chunked(2).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                InfoTile(
                    item = rowItems[0],
                    modifier = Modifier.weight(1f),
                )
                // A lone last tile is paired with an empty weighted spacer, so it keeps half the
                // width instead of stretching across the row.
                if (rowItems.size == 2) {
                    InfoTile(
                        item = rowItems[1],
                        modifier = Modifier.weight(1f),
                    )
                } else {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun InfoTile(item: DetailInfoItem, modifier: Modifier = Modifier) {
    GallonCard(modifier = modifier) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = item.label,
                color = gallonBody,
                style = MaterialTheme.typography.labelSmall,
            )
            // The value is kept to a single line and ellipsized, so every tile in a row keeps the
            // same height.
            Text(
                text = item.value,
                color = gallonInk,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

@Composable
private fun ActionCard(
    fuelIcon: ImageVector,
    fuelTitle: String,
    fuelSubtitle: String,
    onOpenFuelRecords: () -> Unit,
    expenseSubtitle: String,
    onOpenExpenseRecords: () -> Unit,
) {
    // A small caption sits above one card holding both action rows, with a hairline divider
    // between them.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = "操作",
            modifier = Modifier.padding(horizontal = 4.dp),
            color = gallonMute,
            style = MaterialTheme.typography.labelSmall,
        )
        GallonCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            ) {
                ActionRow(
                    icon = fuelIcon,
                    title = fuelTitle,
                    subtitle = fuelSubtitle,
                    onClick = onOpenFuelRecords,
                )
                HorizontalDivider(color = gallonHairline)
                ActionRow(
                    icon = Icons.Filled.CreditCard,
                    title = "花费记录",
                    subtitle = expenseSubtitle,
                    onClick = onOpenExpenseRecords,
                )
            }
        }
    }
}

@Composable
private fun ActionRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the vertical padding is part of the touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 24dp box keeps both titles aligned even if the icons differ in width.
        Box(
            modifier = Modifier.width(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = gallonBody,
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Medium,
            )
            Text(
                text = subtitle,
                color = gallonBody,
                style = MaterialTheme.typography.bodySmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = gallonBody,
        )
    }
}

// Whole-litre capacities are shown without a decimal part.
private fun formatTank(value: Double): String {
    // Example: 50.0 gives "50", while 52.5 gives "52.5" through the default Double rendering.
    return if (value % 1.0 == 0.0) {
        value.toLong().toString()
    } else {
        value.toString()
    }
}

/**
 * Arguments are positional, so their order must match EditCar's constructor exactly. buyingTime is
 * passed as its millisecond time value. The tank is truncated to an Int, so 52.5 becomes 52. The
 * electric flag is derived from energyType, and energyType itself is passed as well.
 */
private fun CarItem.toEditCar(): EditCar {
    return EditCar(
        id,
        carType.code,
        buyingPrice,
        buyingTime?.time,
        fuelTank?.toInt(),
        carModelId,
        carModelName,
        carShowName,
        cityId,
        provinceId,
        cityName,
        imageUrl,
        energyType == EnergyType.ELECTRIC,
        energyType,
        fuelType?.code,
        initialMileage,
    )
}

/** One tile of the info grid. */
private data class DetailInfoItem(val label: String, val value: String)

/**
 * Thin named wrappers for the small pieces of top-bar, menu and dialog content.
 */
@Composable
private fun ScreenTitle(text: String) = Text(text)

@Composable
private fun BackIcon() = ComposableSingletonsCarDetailScreen.backIcon()

@Composable
private fun MoreIcon() = ComposableSingletonsCarDetailScreen.moreIcon()

@Composable
private fun EditMenuText() = ComposableSingletonsCarDetailScreen.editMenuText()

@Composable
private fun EditMenuIcon() = ComposableSingletonsCarDetailScreen.editMenuIcon()

@Composable
private fun DeleteMenuText() = ComposableSingletonsCarDetailScreen.deleteMenuText()

@Composable
private fun DeleteMenuIcon() = ComposableSingletonsCarDetailScreen.deleteMenuIcon()

@Composable
private fun DeleteDialogTitle() = ComposableSingletonsCarDetailScreen.deleteDialogTitle()

/**
 * These two are RowScope extensions because dialog buttons supply a RowScope, and the receiver is
 * passed through as this.
 */
@Composable
private fun RowScope.DeleteConfirmText() = ComposableSingletonsCarDetailScreen.deleteConfirmText(this)

@Composable
private fun RowScope.DeleteCancelText() = ComposableSingletonsCarDetailScreen.deleteCancelText(this)
