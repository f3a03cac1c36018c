/*
 * A function that returns null whatever item it is given.
 */
package cn.belvatia.gallon.ui.addcar

private object PickerGroupNullItemLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
