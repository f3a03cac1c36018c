/*
 * Maps a list index to a key by passing that item to key.
 */
package cn.belvatia.gallon.ui.addcar

private class PickerGroupItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
