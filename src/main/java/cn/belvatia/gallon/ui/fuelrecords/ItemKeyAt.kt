/*
 * Adapts a per-record key function to index lookups for lazy list items, whose keys must be
 * unique.
 */
package cn.belvatia.gallon.ui.fuelrecords

import cn.belvatia.gallon.data.model.FuelRecord

internal class ItemKeyAt(
    private val key: (FuelRecord) -> Any,
    private val items: List<FuelRecord>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index])
}
