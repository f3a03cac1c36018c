/*
 * Maps a list index to a content type by passing the item at that index to contentType.
 */
package cn.belvatia.gallon.ui.addcar

private class PickerGroupItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
