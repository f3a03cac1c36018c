/*
 * Shows every figure of one refuel or charge. The figures are computed once per composition into
 * label/value rows, and both the on-screen card and the shared text use them. A top-bar menu edits
 * (handing the record and previous mileage back to the caller), shares the rows as plain text
 * through the system chooser, or asks to delete. A confirmed delete sets a deleting flag, which
 * disables the menu button, then runs deleteFuelRecord in a coroutine with a repository, onClose,
 * the flag and the snackbar host.
 */
package cn.belvatia.gallon.ui.fuelrecords

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import cn.belvatia.gallon.data.model.EnergyTerms
import cn.belvatia.gallon.data.model.FuelRecord
import cn.belvatia.gallon.data.repository.DefaultFuelRepository
import cn.belvatia.gallon.ui.components.GallonCard
import cn.belvatia.gallon.ui.components.GallonSpacing
import cn.belvatia.gallon.ui.components.gallonBody
import cn.belvatia.gallon.ui.components.gallonInk
import coil3.compose.AsyncImage
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * One refuel or charge with every figure it carries, and a menu to edit, share or delete it. The
 * fixed slot contents come from [ComposableSingletonsFuelRecordDetailScreen].
 */
@Composable
fun FuelRecordDetailScreen(
    record: FuelRecord,
    previousMileage: Int,
    onBack: () -> Unit,
    onEdit: (FuelRecord, Int) -> Unit,
    onClose: () -> Unit,
) {
    val singletons = ComposableSingletonsFuelRecordDetailScreen
    // The record's energy type picks every label and unit below.
    val terms = EnergyTerms(record.energyType)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Kept as a state object, not a delegate, so deleteFuelRecord can read and change it.
    val deleting = remember { mutableStateOf(false) }
    var menuOpen by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    // One list serves both the card and the share text, so the two always match.
    val rows = record.detailRows(previousMileage, terms)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("${terms.fueling}详情") },
                navigationIcon = { IconButton(onClick = onBack, content = singletons.backIcon) },
                actions = {
                    IconButton(onClick = { menuOpen = true }, enabled = !deleting.value, content = singletons.moreIcon)
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        DropdownMenuItem(text = singletons.editText, leadingIcon = singletons.editIcon, onClick = {
                            menuOpen = false
                            onEdit(record, previousMileage)
                        })
                        DropdownMenuItem(text = singletons.shareText, leadingIcon = singletons.shareIcon, onClick = {
                            menuOpen = false
                            val text = "${terms.fuelingRecords}\n" + rows.joinToString("\n") { (label, value) -> "$label：$value" }
                            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                            context.startActivity(Intent.createChooser(send, "分享${terms.fuelingRecords}"))
                        })
                        DropdownMenuItem(text = singletons.deleteText, leadingIcon = singletons.deleteIcon, onClick = {
                            menuOpen = false
                            confirmDelete = true
                        })
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(GallonSpacing.lg),
            verticalArrangement = Arrangement.spacedBy(GallonSpacing.md),
        ) {
            GallonCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(GallonSpacing.lg), verticalArrangement = Arrangement.spacedBy(GallonSpacing.sm)) {
                    rows.forEach { (label, value) ->
                        Row {
                            Text(label, color = gallonBody, modifier = Modifier.weight(1f))
                            Text(value, color = gallonInk, style = MaterialTheme.typography.bodyLarge)
                        }
                    }
                }
            }
            // Drawn only when the record has an image URL. Height is capped at 240 dp.
            record.remarkImage?.let { url ->
                Box(Modifier.fillMaxWidth().heightIn(max = 240.dp)) {
                    AsyncImage(model = url, contentDescription = "备注图片", modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }

    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text("删除这条${terms.fuelingRecords}？") },
            text = singletons.deleteDialogText,
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    val id = record.id ?: return@TextButton
                    deleting.value = true
                    scope.launch { deleteFuelRecord(DefaultFuelRepository(), id, onClose, deleting, snackbarHostState) }
                }, content = singletons.deleteConfirmText)
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }, content = singletons.deleteCancelText) },
        )
    }
}

/** The record's figures as label and value, in the units of its energy type; absent ones are left out. */
private fun FuelRecord.detailRows(previousMileage: Int, terms: EnergyTerms): List<Pair<String, String>> {
    val time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    // A null amount maps to null so its row is dropped.
    fun money(value: Double?) = value?.let { "¥%.2f".format(Locale.US, it) }
    // A stored interval wins. Otherwise, with latest 12500 and previous 12000 the row shows "500
    // km", and a previous mileage of 0 gives no row.
    val interval = intervalMileage ?: latestMileage?.takeIf { previousMileage > 0 }?.let { (it - previousMileage).toDouble() }
    return listOf(
        "${terms.fueling}时间" to oliDate?.let(time::format),
        "当前里程" to latestMileage?.let { "$it km" },
        "行驶里程" to interval?.let { "%.0f km".format(Locale.US, it) },
        (if (terms.isElectric) "充电金额" else "泵显金额") to money(oliPrice),
        "实付金额" to money(originalPrice),
        terms.unitPriceLabel to unitPrice?.let { "%.2f %s".format(Locale.US, it, terms.unitPriceUnit) },
        "${terms.fueling}量" to fuelCharge?.let { "%.2f %s".format(Locale.US, it, terms.volumeUnit) },
        "加满" to (if (terms.isElectric) null else if (isFill) "是" else "否"),
        (if (terms.isElectric) "剩余电量" else "剩余油量") to residualPercentage?.let { "$it%" },
        "本次${terms.consumption}" to (oliConsume ?: oliNewConsume)?.let { "%.2f %s".format(Locale.US, it, terms.consumeUnit) },
        "上次漏记" to if (lastForget) "是" else "否",
        "备注" to remarks?.takeIf { it.isNotBlank() },
        "创建时间" to createTime?.let(time::format),
        "更新时间" to updateTime?.takeIf { it != createTime }?.let(time::format),
    ).mapNotNull { (label, value) -> value?.let { label to it } }
}
