/*
 * Function value that passes each edited buying price text to the view model unparsed.
 */
package cn.belvatia.gallon.ui.addcar

private class BuyingPriceChangeFunction(
    private val viewModel: AddCarViewModel,
) : (String) -> Unit {
    override fun invoke(price: String) {
        viewModel.onBuyingPriceChange(price)
    }
}
