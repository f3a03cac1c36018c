/*
 * Turns a per-item key function into an index-based one through items[index].
 */
package cn.belvatia.gallon.ui.expenserecords

internal class ItemKeyMapper<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])

}
