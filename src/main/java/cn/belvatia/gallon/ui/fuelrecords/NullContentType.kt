/*
 * A content type function that gives every record the same null type.
 */
package cn.belvatia.gallon.ui.fuelrecords

import cn.belvatia.gallon.data.model.FuelRecord

internal object NullContentType : (FuelRecord) -> Any? {
    override operator fun invoke(item: FuelRecord): Any? = null
}
