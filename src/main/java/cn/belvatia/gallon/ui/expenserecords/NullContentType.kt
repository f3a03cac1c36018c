/*
 * Gives null as the content type of every item, whatever the item is.
 */
package cn.belvatia.gallon.ui.expenserecords

internal object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
