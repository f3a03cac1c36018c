/*
 * Draws one brand row of a lazy list: it takes the brand at the given index, marks it selected
 * when its id equals selectedBrandId, and passes it to onSelectBrand on click.
 */
package cn.belvatia.gallon.ui.addcar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cn.belvatia.gallon.data.model.Brand

private class BrandItemContent(
    private val items: List<Brand>,
    private val selectedBrandId: String?,
    private val onSelectBrand: (Brand) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val brand = items[index]
        PickerRow(
            text = brand.name,
            selected = brand.id == selectedBrandId,
            onClick = { onSelectBrand(brand) },
        )
    }
}
