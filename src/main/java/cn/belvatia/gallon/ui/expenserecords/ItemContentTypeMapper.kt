/*
 * Turns a per-item content-type function into an index-based one through items[index].
 */
package cn.belvatia.gallon.ui.expenserecords

internal class ItemContentTypeMapper<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])

}
