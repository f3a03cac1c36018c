/*
 * Shows the current car's name as a tappable heading that opens a dropdown of all cars and hands
 * the picked car to the caller. Only the open or closed flag is kept here; the selected car is
 * owned by the caller, which must pass the new car back in before the heading and the check mark
 * change.
 */
package cn.belvatia.gallon.ui.expend

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import cn.belvatia.gallon.data.model.CarItem
import cn.belvatia.gallon.ui.components.gallonStarbucksGreen

@Composable
fun CarSwitcherMenu(
    car: CarItem,
    cars: List<CarItem>,
    onSelectCar: (CarItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered across recompositions, so the menu stays open while the caller redraws, but it
    // starts closed again if this composable leaves and re-enters composition.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The tap only opens the menu when there are at least two cars; with zero or one car the
        // heading does nothing.
        Row(
            modifier = Modifier.clickable(enabled = cars.size > 1) { expanded = true },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Uses the show name, then the model name, then a fixed label when both are null.
            Text(
                car.carShowName ?: car.carModelName ?: "我的车",
                color = gallonStarbucksGreen,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.headlineSmall
            )
            if (cars.size > 1) Icon(Icons.Default.KeyboardArrowDown, "切换车辆", tint = gallonStarbucksGreen)
        }
        // Dismissing by tapping outside only closes the menu and selects nothing.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Each entry closes the menu before reporting the choice, and the check mark goes on
            // every entry whose id equals the current car's id.
            cars.forEach { item ->
                DropdownMenuItem(
                    text = { Text(item.carShowName ?: item.carModelName ?: "未命名车辆") },
                    onClick = { expanded = false; onSelectCar(item) },
                    trailingIcon = {
                        if (item.id == car.id) Icon(Icons.Default.Check, contentDescription = null)
                    }
                )
            }
        }
    }
}
