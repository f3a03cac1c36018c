/*
 * Adapts a per-record content type function to the index-based form that lazy list items take.
 */
package cn.belvatia.gallon.ui.fuelrecords

import cn.belvatia.gallon.data.model.FuelRecord

internal class ItemContentTypeAt(
    private val contentType: (FuelRecord) -> Any?,
    private val items: List<FuelRecord>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
