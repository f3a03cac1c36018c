/*
 * Forwards a chosen brand to the view model's selectBrand as a reusable callback.
 */
package cn.belvatia.gallon.ui.addcar

import cn.belvatia.gallon.data.model.Brand

private class BrandSelector(
    private val viewModel: CarPickerViewModel,
) : (Brand) -> Unit {
    override fun invoke(brand: Brand) {
        viewModel.selectBrand(brand)
    }
}
